/*
 * Holds one impression entry, with Moshi mapping each short JSON key to a property; every property
 * is nullable and defaults to null. extMapOfMap shows the ext map as its map-valued entries only,
 * and mergeExtWith rebuilds ext by combining that view with another set of extensions.
 */
package com.elvelin.sirius.adapters.rtb.communication.dto

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class Impression(
    @Json(name = "id") var id: String? = null,

    @Json(name = "banner") var banner: Banner? = null,

    @Json(name = "video") var video: Video? = null,

    @Json(name = "tagid") var tagId: String? = null,

    @Json(name = "instl") var isInterstitial: Int? = null,

    @Json(name = "rwdd") var isRewarded: Int? = null,

    @Json(name = "bidfloor") var bidFloor: Double? = null,

    @Json(name = "ext") var extensionMap: MutableMap<String, Any>? = null) {

    /**
     * Entries whose value is not a map are left out, and a null ext gives an empty map. The cast
     * checks only that the value is a map, not its key or value types.
     */
    val extMapOfMap: Map<String, Map<String, Any>>
        get() = extensionMap?.mapNotNull { (k, v) ->
            if (v is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                Pair(k, v as Map<String, Any>)
            } else {
                null
            }
        }?.toMap() ?: emptyMap()

    fun mergeExtWith(otherExt: Map<String, Map<String, Any>>) {
        // Because the merge starts from extMapOfMap, entries of ext that are not maps are lost.
        // For example, ext {a: {x: 1}, b: 5} merged with {a: {x: 2, y: 3}, c: {}} gives {a: {x: 1,
        // y: 3}}, since c is empty.
        val existingExtensionsMap = extMapOfMap

        val validOtherExtensions = otherExt.filterNot { (bidderId, extensionData) ->
            // empty extensions are dropped, except the one for "adforce"
            extensionData.isEmpty() && bidderId != "adforce"
        }

        // an extension present in both is combined, the existing entries win on equal keys
        val mergeExtensions: (Map<String, Any>, Map<String, Any>) -> Map<String, Any>? =
            { newExt, existingExt -> newExt + existingExt }

        // Insertion order puts existing keys first, followed by new keys in the order of otherExt.
        val formattedExtensionsMap = LinkedHashMap<String, Map<String, Any>>(
            existingExtensionsMap.size + validOtherExtensions.size)
        formattedExtensionsMap.putAll(existingExtensionsMap)
        for ((k, v) in validOtherExtensions) {
            formattedExtensionsMap[k] = formattedExtensionsMap[k]?.let { existingExt ->
                mergeExtensions(v, existingExt)
            } ?: v
        }
        // ext is replaced with a new mutable map, so earlier references to the old map no longer
        // see changes.
        extensionMap = formattedExtensionsMap.toMutableMap<String, Any>()
    }
}
