/*
 * Runtime-visible Moshi qualifier, so adapters can be chosen for annotated properties.
 */
package com.elvelin.sirius.core.json

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SkipInvalidElements
