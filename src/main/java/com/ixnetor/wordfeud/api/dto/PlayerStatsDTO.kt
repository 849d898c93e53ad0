/*
 * Holds a player's aggregate results, optionally scoped by ruleset and board_type, and Moshi
 * generates its adapter. isEmpty reports whether both scope fields are absent.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayerStatsDTO(
        val ruleset: Int?,
        val board_type: BoardType?,
        val games_won: Int,
        val games_tied: Int,
        val games_lost: Int,
        val rating: Double,
        val games_resigned: Int,
        val games_timedout: Int,
        val highest_move_score: Int,
        val game_for_highest_move_score: Long,
        val highest_word_score: Int,
        val highest_scoring_word: String,
        val game_for_highest_word_score: Long,
        val highest_bingo_count: Int,
        val game_for_highest_bingo_count: Long,
        val bingo_count: Int,
        val longest_word: String,
        val game_for_longest_word: Long,
        val highest_game_score: Int,
        val game_for_highest_game_score: Long,
        val rating_history: List<RatingHistoryEntry>,
        val average_word_score: Double,
        val average_move_score: Double,
        val average_game_score: Double,
        val word_count: Int,
        val move_count: Int
) {
    /**
     * True only when both are null. For example, ruleset 1 with board_type null gives false, so
     * one missing scope field alone does not count as empty.
     */
    val isEmpty get() = ruleset == null && board_type == null
}
