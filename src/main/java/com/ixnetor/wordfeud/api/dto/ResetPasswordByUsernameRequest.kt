/*
 * Holds one required username string, serialized as a one-key JSON object.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetPasswordByUsernameRequest(
    val username: String
)
