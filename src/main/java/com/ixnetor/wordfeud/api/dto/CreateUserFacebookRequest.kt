/*
 * Holds the six strings sent to create an account linked to a Facebook access token.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateUserFacebookRequest(
    val username: String,
    val fb_access_token: String,
    val password: String,
    val language_code: String,
    val device_id: String,
    val platform: String
)
