/*
 * Holds the five email-login fields, each a non-null String that the matching adapter requires.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginByEmailRequest(
    val email: String,
    val password: String,

    val language_code: String,

    val device_id: String,

    val platform: String
)
