/*
 * Holds a public profile's id, creation date and game counts, all required.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class PublicProfileDTO(
    val id: Long,
    val created: Date,
    val games_count: Int,
    val games_won: Int,
    val games_lost: Int,
    val games_tied: Int
)
