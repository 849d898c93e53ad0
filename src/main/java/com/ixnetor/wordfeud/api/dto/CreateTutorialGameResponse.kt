/*
 * Carries the game, ruleset and board that a tutorial-game creation returns, all three required.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTutorialGameResponse(val game: GameDTO,
                                      val ruleset: RulesetDTO,
                                      val board: BoardDTO)
