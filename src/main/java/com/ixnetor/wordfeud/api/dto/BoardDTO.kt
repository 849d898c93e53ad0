/*
 * Holds a board id and its grid of square types as rows.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardDTO(
    val board_id: Int,
    val board: List<List<SquareType>>
)
