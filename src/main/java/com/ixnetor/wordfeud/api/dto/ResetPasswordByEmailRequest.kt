/*
 * Holds one required email string, serialized as a one-key JSON object.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetPasswordByEmailRequest(
    val email: String
)
