/*
 * Moshi model for a login request that identifies the account by numeric id.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginByIdRequest(
    val id: Long,
    val password: String,
    val language_code: String,
    val device_id: String,
    val platform: String
)
