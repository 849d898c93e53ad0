/*
 * Request body holding a single password string, serialized through Moshi.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckPasswordRequest(
        val password: String
)
