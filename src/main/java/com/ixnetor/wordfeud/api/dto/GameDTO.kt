/*
 * Holds one game's decoded state plus helpers that select players from players.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class GameDTO(
    val id: Long,
    val board: Int,
    val ruleset: Int,
    val move_count: Int,
    val is_running: Boolean,
    val end_game: EndGame,
    val created: Date,
    val updated: Date,
    val current_player: Int,
    val last_move: LastMoveDTO?,
    val players: List<PlayerDTO>,
    val chat_count: Int,
    val seen_finished: Boolean,
    val read_chat_count: Int,
    val tiles: List<BoardTileDTO>,
    val bag_count: Int,
    val pass_count: Int,
    val rating: Int?,
    val rating_delta: Int?,
    val is_tutorial: Boolean?
) {

    val currentPlayer: PlayerDTO
        get() = players[current_player]

    fun hasTiedRuleset(): Boolean {
        // Compares only the first two players' scores and needs at least two players.
        return players[0].score == players[1].score
    }

    val leadingPlayer: PlayerDTO
        get() = players.maxByOrNull { it.score }!!

    val ownPlayer: PlayerDTO
        get() = players.first { it.is_local }

    val opponent: PlayerDTO
        get() = players.first { !it.is_local }
}
