/*
 * User record in which id, username and avatar time are required, while the three fb_ name parts
 * may be null.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class UserDTO(
    val user_id: Long,
    val username: String,
    val avatar_updated: Date,
    val fb_first_name: String?,
    val fb_middle_name: String?,
    val fb_last_name: String?
)
