/*
 * Converts BoardTileDTO to and from JSON for a tile given by integer x and y, a letter string and
 * an isBlank flag. fromJson accepts the keys in any order and skips unknown ones. All four keys
 * are required: a JSON null fails immediately, and an absent key fails once the whole object has
 * been read.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoardTileDTOJsonAdapter(moshi: Moshi) : JsonAdapter<BoardTileDTO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y", "letter", "isBlank")

    /**
     * One Int adapter serves both x and y.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "x")

    private val letterAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "letter")

    private val isBlankAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isBlank")

    /**
     * Example: {"x":7,"y":3,"letter":"A","isBlank":false,"extra":1} gives BoardTileDTO(7, 3, "A",
     * false), with "extra" skipped by the -1 branch.
     */
    override fun fromJson(reader: JsonReader): BoardTileDTO {
        var x: Int? = null
        var y: Int? = null
        var letter: String? = null
        var isBlank: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Coordinates are taken as read; nothing here bounds them to a board size or
                // rejects negative values.
                0 -> x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
                1 -> y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
                // The letter can be any string, including an empty one or one longer than a single
                // character; no length check is made.
                2 -> letter = letterAdapter.fromJson(reader) ?: throw Util.unexpectedNull("letter", "letter", reader)
                // The JSON key is spelled isBlank, unlike the snake_case keys of the other DTOs.
                3 -> isBlank = isBlankAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isBlank", "isBlank", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Check for required nulls
        if (x == null) throw Util.missingProperty("x", "x", reader)
        if (y == null) throw Util.missingProperty("y", "y", reader)
        if (letter == null) throw Util.missingProperty("letter", "letter", reader)
        if (isBlank == null) throw Util.missingProperty("isBlank", "isBlank", reader)

        return BoardTileDTO(x, y, letter, isBlank)
    }

    override fun toJson(writer: JsonWriter, value: BoardTileDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("x")
        intAdapter.toJson(writer, value.x)
        writer.name("y")
        intAdapter.toJson(writer, value.y)
        writer.name("letter")
        letterAdapter.toJson(writer, value.letter)
        writer.name("isBlank")
        isBlankAdapter.toJson(writer, value.isBlank)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BoardTileDTO)"

}
