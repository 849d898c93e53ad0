/*
 * Response body with one required Date field named sent.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class SendChatMessageResponse(val sent: Date)
