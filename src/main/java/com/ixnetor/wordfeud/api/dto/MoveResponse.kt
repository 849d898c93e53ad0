/*
 * Holds the game returned for a move, and Moshi generates its adapter.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoveResponse(val game: GameDTO)
