/*
 * Immutable record of a random request status whose board type is a BoardType value.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class RandomRequestStatusDTO(
    val id: Long,
    val board_type: BoardType,
    val ruleset: Int,
    val created: Date
)
