/*
 * Reads a board type given as either a JSON number or a string, and always writes it back in its
 * string form.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

class BoardTypeAdapter {
    @FromJson
    fun fromJson(boardType: Any): BoardType {
        return when (boardType) {
            is Number -> BoardType.fromInt(boardType.toInt()) ?: throw JsonDataException("Unexpected board type: $boardType")
            is String -> BoardType.fromString(boardType) ?: throw JsonDataException("Unexpected board type: $boardType")
            else -> throw JsonDataException("Unexpected board type: $boardType")
        }
    }

    @ToJson
    fun toJson(boardType: BoardType): String {
        return boardType.stringValue
    }
}
