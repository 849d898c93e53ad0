/*
 * Reply to a random request: its status plus the request record.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateRandomRequestResponse(
        val request_status: RandomRequestStatus,
        val request: RandomRequestDTO
)
