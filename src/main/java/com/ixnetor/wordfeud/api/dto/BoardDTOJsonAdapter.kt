/*
 * Converts BoardDTO to and from JSON by reading a board_id integer and a board given as an array
 * of rows, each row an array of SquareType values. Both keys are required: a JSON null throws
 * during the scan, and an absent key throws after endObject. Unknown keys are skipped, so extra
 * fields do not break parsing.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BoardDTOJsonAdapter(moshi: Moshi) : JsonAdapter<BoardDTO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("board_id", "board")

    private val boardIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "board_id")

    /**
     * Builds the type List<List<SquareType>> at runtime so Moshi can resolve a nested list
     * adapter; each cell is read by whatever adapter Moshi holds for SquareType.
     */
    private val boardAdapter: JsonAdapter<List<List<SquareType>>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java,
                Types.newParameterizedType(List::class.java, SquareType::class.java)
            ), emptySet(), "board")

    override fun fromJson(reader: JsonReader): BoardDTO {
        var boardId: Int? = null
        var board: List<List<SquareType>>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> boardId = boardIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board_id", "board_id", reader)
                // Example: "board":[[s1,s2],[s3]] yields two rows of lengths 2 and 1; rows are not
                // checked for equal length or for any fixed size.
                1 -> board = boardAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board", "board", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Check for required nulls
        if (boardId == null) throw Util.missingProperty("board_id", "board_id", reader)
        if (board == null) throw Util.missingProperty("board", "board", reader)

        return BoardDTO(boardId, board)
    }

    override fun toJson(writer: JsonWriter, value: BoardDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("board_id")
        boardIdAdapter.toJson(writer, value.board_id)
        writer.name("board")
        boardAdapter.toJson(writer, value.board)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BoardDTO)"

}
