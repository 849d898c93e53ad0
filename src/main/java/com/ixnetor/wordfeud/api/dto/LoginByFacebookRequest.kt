/*
 * Holds the four Facebook-login fields, each a non-null String the matching adapter requires.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginByFacebookRequest(
    val fb_access_token: String,

    val language_code: String,

    val device_id: String,

    val platform: String
)
