package com.ixnetor.wordfeud.api.dto

/** Type of a square on the game board. */
enum class SquareType {
    NORMAL,
    DOUBLE_LETTER,
    TRIPLE_LETTER,
    DOUBLE_WORD,
    TRIPLE_WORD
}
