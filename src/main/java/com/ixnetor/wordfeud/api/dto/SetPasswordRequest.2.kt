package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

/**
 * Request body with one required field, sent under the key "password".
 */
@JsonClass(generateAdapter = true)
data class SetPasswordRequest(val password: String)
