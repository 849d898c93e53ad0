/*
 * Wraps a list of PlayerStatsDTO entries read from the result key.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublicStatsListResponse(
    val result: List<PlayerStatsDTO>
)
