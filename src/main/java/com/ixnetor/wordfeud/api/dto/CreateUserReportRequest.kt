/*
 * Describes a report against a user; game_id is the only field allowed to be null.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateUserReportRequest(
    val user_id: Long,
    val tags: List<UserReportTag>,
    val comment: String,
    val attach_chat_log: Boolean,
    val game_id: Long?
)
