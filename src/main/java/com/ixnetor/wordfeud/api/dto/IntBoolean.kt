package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonQualifier

/**
 * Marks a Boolean sent as 0 or 1 (PublicStatsDTO.enable), read and written by [IntBooleanAdapter].
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class IntBoolean
