/*
 * Immutable record of a received invitation: id, inviter name, BoardType, ruleset.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReceivedInvitationStatusDTO(
    val id: Long,
    val inviter: String,
    val board_type: BoardType,
    val ruleset: Int
)
