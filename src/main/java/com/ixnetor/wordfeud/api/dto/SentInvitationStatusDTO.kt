/*
 * Data class pairing a Long id with an invitee string.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SentInvitationStatusDTO(
        val id: Long,
        val invitee: String
)
