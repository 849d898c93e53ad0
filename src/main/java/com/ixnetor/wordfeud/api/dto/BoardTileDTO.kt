/*
 * Holds a tile's x and y position, its letter and a blank flag.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardTileDTO(
    val x: Int,
    val y: Int,
    val letter: String,
    val isBlank: Boolean
)
