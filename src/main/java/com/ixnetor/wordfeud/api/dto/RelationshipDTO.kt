package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

/**
{
  "user_id": 4242,
  "username": "...",
  "avatar_updated": "2008-05-06 12:05:28+00:00",
  "type": 0,
  "fb_first_name": "...",
  "fb_middle_name": null,
  "fb_last_name": "...",
  "games_won": 5,
  "games_lost": 6,
  "games_tied": 7
}
 */

@JsonClass(generateAdapter = true)
data class RelationshipDTO(
    val user_id: Long,
    val username: String,
    val avatar_updated: Date,
    val type: RelationshipType,
    val fb_first_name: String?,
    val fb_middle_name: String?,
    val fb_last_name: String?,
    val games_won: Int,
    val games_lost: Int,
    val games_tied: Int
)
