/*
 * Holds the username field of a response, which may be null.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisassociateFacebookUserResponse(
    val username: String?
)
