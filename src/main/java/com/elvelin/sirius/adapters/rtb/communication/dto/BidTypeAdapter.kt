/*
 * Converts BidType to and from JSON strings. Writing emits the enum name, while reading compares
 * the string with each entry's value property and ignores case.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class BidTypeAdapter {
  // Unknown values fall back to MRAID
  @FromJson
  fun fromJson(value: String): BidType =
      BidType.entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: BidType.MRAID

  @ToJson
  fun toJson(value: BidType): String = value.name
}
