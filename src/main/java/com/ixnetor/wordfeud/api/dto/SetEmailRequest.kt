/*
 * Request body carrying a single required email string.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetEmailRequest(val email: String)
