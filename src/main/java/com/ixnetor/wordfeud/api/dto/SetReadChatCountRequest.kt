/*
 * Holds one integer field, read_chat_count, which the generated Moshi adapter serializes.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetReadChatCountRequest(val read_chat_count: Int)
