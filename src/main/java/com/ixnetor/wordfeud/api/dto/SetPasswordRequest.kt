/*
 * Request body carrying a single required password string.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetPasswordRequest(val password: String)
