/*
 * Holds the Facebook login reply with every field nullable and converts it to a LoginResponse.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * toLoginResponse uses !!, so it throws NullPointerException unless id, username, email, created,
 * avatar_root and avatar_updated are all set; the other fields pass through as they are.
 */
@JsonClass(generateAdapter = true)
data class LoginByFacebookResponse(
    val id: Long?,

    val username: String?,
    val email: String?,
    val fb_status: String?,

    @FacebookUserId
    val fb_user_id: String?,

    val fb_first_name: String?,
    val fb_middle_name: String?,
    val fb_last_name: String?,
    val created: Date?,
    val avatar_root: String?,
    val avatar_updated: Date?,
    val cookies: Boolean?,
    val scheduled_deletion: ScheduledUserDeletionDTO?,
    val is_guest: Boolean?
) {
  // fb_status is not carried over
  fun toLoginResponse() =
      LoginResponse(
          id!!,
          username!!,
          email!!,
          fb_user_id,
          fb_first_name,
          fb_middle_name,
          fb_last_name,
          created!!,
          avatar_root!!,
          avatar_updated!!,
          cookies,
          scheduled_deletion,
          is_guest
      )
}
