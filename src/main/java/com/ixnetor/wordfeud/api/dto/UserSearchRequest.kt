/*
 * Request body carrying one username-or-email string, serialized by a generated Moshi adapter.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSearchRequest(
        val username_or_email: String
)
