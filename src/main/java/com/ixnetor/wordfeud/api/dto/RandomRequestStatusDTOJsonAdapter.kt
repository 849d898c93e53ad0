/*
 * Reads and writes RandomRequestStatusDTO as a JSON object with id, board_type, ruleset and
 * created. It matches the integer-typed request adapter except that board_type passes through the
 * BoardType adapter the Moshi instance supplies, so its JSON form is whatever that adapter reads
 * and writes. Values are gathered into nullable locals while unknown names are skipped, and the
 * constructor runs only once all four are present.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

internal class RandomRequestStatusDTOJsonAdapter(moshi: Moshi) : JsonAdapter<RandomRequestStatusDTO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "board_type", "ruleset", "created")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val boardTypeAdapter: JsonAdapter<BoardType> = moshi.adapter(BoardType::class.java, emptySet(), "board_type")

    private val rulesetAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ruleset")

    private val createdAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "created")

    override fun fromJson(reader: JsonReader): RandomRequestStatusDTO {
        var _id: Long? = null
        var _boardType: BoardType? = null
        var _ruleset: Int? = null
        var _created: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A name seen twice is read twice and the later value replaces the earlier one.
            when (reader.selectName(options)) {
                0 -> _id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // An explicit JSON null for any field throws here at once, before the object is
                // finished, unlike a missing key, which is caught after endObject.
                1 -> _boardType = boardTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board_type",
                    "board_type", reader)
                2 -> _ruleset = rulesetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset", "ruleset",
                    reader)
                3 -> _created = createdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
                    "created", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RandomRequestStatusDTO(
                _id ?: throw Util.missingProperty("id", "id", reader),
                _boardType ?: throw Util.missingProperty("board_type", "board_type", reader),
                _ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
                _created ?: throw Util.missingProperty("created", "created", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RandomRequestStatusDTO?) {
        if (value == null) {
            // Only the non-null case is handled; callers that may pass null need the nullSafe
            // wrapper the message names.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("board_type")
        boardTypeAdapter.toJson(writer, value.board_type)
        writer.name("ruleset")
        rulesetAdapter.toJson(writer, value.ruleset)
        writer.name("created")
        createdAdapter.toJson(writer, value.created)
        writer.endObject()
    }

    /**
     * 44 equals 21 prefix characters, 22 for the class name and the closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("RandomRequestStatusDTO").append(')')
    }
}
