/*
 * Request body carrying a single required message string for JSON.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendChatMessageRequest(val message: String)
