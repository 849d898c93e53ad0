/*
 * Search result holding the list of UserDTO entries returned for a user search.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSearchResponse(
        val result: List<UserDTO>
)
