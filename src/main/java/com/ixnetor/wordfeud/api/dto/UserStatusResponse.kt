/*
 * Status snapshot of a user's games, sent and received invitations and random requests, with all
 * four lists required and non-null.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserStatusResponse(
        val games: List<GameStatusDTO>,
        val invites_sent: List<SentInvitationStatusDTO>,
        val invites_received: List<ReceivedInvitationStatusDTO>,
        val random_requests: List<RandomRequestStatusDTO>
)
