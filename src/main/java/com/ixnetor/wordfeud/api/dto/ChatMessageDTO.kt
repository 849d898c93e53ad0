/*
 * Holds one chat message with its sender id, text and send time; toString lists sent before
 * message.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ChatMessageDTO(
    val sender: Long,
    val message: String,
    val sent: Date
) {
    override fun toString(): String = "ChatMessageDTO(sender=$sender, sent=$sent, message=$message)"
}
