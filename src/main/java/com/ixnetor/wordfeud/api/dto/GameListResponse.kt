/*
 * Holds a game list reply; Moshi reads it through GameListResponseJsonAdapter.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameListResponse(
    val games: List<GameDTO>,
    val rulesets: List<RulesetDTO>,
    val boards: List<BoardDTO>
)
