/*
 * Holds the fields of a response that links a Facebook account; only username and avatar_updated
 * may be null.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class AssociateFacebookUserResponse(
    val id: Long,
    @FacebookUserId
    val fb_user_id: String,
    val fb_first_name: String,
    val fb_middle_name: String,
    val fb_last_name: String,
    val username: String?,
    val avatar_updated: Date?
)
