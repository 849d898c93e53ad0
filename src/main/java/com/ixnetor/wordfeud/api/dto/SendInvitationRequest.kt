/*
 * Request body with an invitee string, an Int ruleset and a BoardType.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendInvitationRequest(val invitee: String, val ruleset: Int, val board_type: BoardType)
