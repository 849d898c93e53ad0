/*
 * Holds the six strings needed to register an account with an email address.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateUserRequest(
    val email: String,
    val username: String,
    val password: String,
    val language_code: String,
    val device_id: String,
    val platform: String
)
