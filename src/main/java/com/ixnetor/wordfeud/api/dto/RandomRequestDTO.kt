/*
 * Immutable record of a random request: id, integer board type, ruleset, creation Date.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class RandomRequestDTO(
    val id: Long,
    val board_type: Int,
    val ruleset: Int,
    val created: Date
)
