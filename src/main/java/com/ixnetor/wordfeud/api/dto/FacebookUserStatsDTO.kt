/*
 * Holds one user's win, loss and tie counts keyed by both IDs.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FacebookUserStatsDTO(
  val user_id: Long,
  @FacebookUserId val fb_user_id: String,
  val games_won: Int,
  val games_lost: Int,
  val games_tied: Int
)
