package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

/**
 * result is required; an empty array decodes to an empty list.
 */
@JsonClass(generateAdapter = true)
data class FacebookUserStatsResponse(val result: List<FacebookUserStatsDTO>)
