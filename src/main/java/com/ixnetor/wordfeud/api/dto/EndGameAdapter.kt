/*
 * Converts EndGame to and from a JSON integer; codes outside 0 to 3 throw.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

internal class EndGameAdapter {
    @FromJson
    fun fromJson(i: Int): EndGame =
        when (i) {
            0 -> EndGame.RUNNING
            1 -> EndGame.NORMAL
            2 -> EndGame.RESIGNED
            3 -> EndGame.TIMED_OUT
            else -> throw JsonDataException("Unknown EndGame: $i")
        }

    /**
     * Encodes by ordinal, so round trips hold only while EndGame declares these constants in this
     * order.
     */
    @ToJson
    fun toJson(endGame: EndGame): Int = endGame.ordinal
}
