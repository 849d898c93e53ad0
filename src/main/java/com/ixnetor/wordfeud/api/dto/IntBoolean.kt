package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonQualifier

/**
 * Marks a Boolean sent as 0 or 1, read and written by [IntBooleanAdapter] (written from its uses:
 * PublicStatsDTO.enable and its adapter's lookup).
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class IntBoolean
