/*
 * Runtime Moshi qualifier that routes Boolean values through BooleanAdapter's lenient fromJson.
 */
package com.elvelin.felis.core.networking.util

import com.squareup.moshi.JsonQualifier

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class ForceToBoolean
