/*
 * Maps each board type to its numeric and text wire codes and back; unknown codes look up as null,
 * so fromInt(2) returns null.
 */
package com.ixnetor.wordfeud.api.dto

enum class BoardType(val value: Int, val stringValue: String) {
    NORMAL(0, "normal"),
    RANDOM(1, "random");

    companion object {
        private val valueMap = values().associateBy(BoardType::value)

        fun fromInt(i: Int) = valueMap[i]

        private val stringMap = values().associateBy(BoardType::stringValue)

        fun fromString(boardType: String) = stringMap[boardType]
    }
}
