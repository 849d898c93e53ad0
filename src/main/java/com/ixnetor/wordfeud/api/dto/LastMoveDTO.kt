/*
 * Holds a game's last move; move_type and user_id are required, and the other four fields may be
 * null.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastMoveDTO(
    val move_type: String,
    val user_id: Long,
    val move: List<BoardTileDTO>?,
    val main_word: String?,
    val points: Int?,
    val tile_count: Int?
)
