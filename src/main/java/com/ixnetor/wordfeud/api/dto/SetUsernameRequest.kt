/*
 * Wraps one non-null username string, which the generated Moshi adapter encodes.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetUsernameRequest(val username: String)
