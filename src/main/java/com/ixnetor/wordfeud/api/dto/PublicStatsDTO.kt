/*
 * Holds one enable flag whose JSON form is set by IntBoolean.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublicStatsDTO(
    @IntBoolean val enable: Boolean
)
