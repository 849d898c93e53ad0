/*
 * Carries one player's game data. Rack and the fb_ names may be null, and every other field must
 * be present when parsed.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
data class PlayerDTO(
        val id: Long,
        val username: String,
        val score: Int,
        val position: Int,
        val is_local: Boolean,
        val avatar_updated: Date,
        val rack: List<String>?,
        val fb_first_name: String?,
        val fb_middle_name: String?,
        val fb_last_name: String?
)
