/*
 * Moshi adapter that maps the integer codes 0 to 4 to SquareType constants and back.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

class SquareTypeAdapter {
    @FromJson
    fun fromJson(int: Int): SquareType {
        return when (int) {
            0 -> SquareType.NORMAL
            1 -> SquareType.DOUBLE_LETTER
            2 -> SquareType.TRIPLE_LETTER
            3 -> SquareType.DOUBLE_WORD
            4 -> SquareType.TRIPLE_WORD
            else -> throw JsonDataException("Unknown square: $int")
        }
    }

    @ToJson
    fun toJson(square: SquareType): Int {
        // Writes the constant's declaration position, which matches fromJson's codes only while
        // SquareType declares its constants in that order.
        return square.ordinal
    }
}
