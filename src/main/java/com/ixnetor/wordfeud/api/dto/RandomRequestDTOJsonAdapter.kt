/*
 * Reads and writes RandomRequestDTO as a flat JSON object with the keys id, board_type, ruleset
 * and created. fromJson collects each recognised value into a nullable local and skips unknown
 * names; only after the closing brace does it check that all four arrived and call the
 * constructor. toJson writes the same four keys in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

internal class RandomRequestDTOJsonAdapter(moshi: Moshi) : JsonAdapter<RandomRequestDTO>() {
    /**
     * selectName yields the index of a name in this list, so its order must match the when
     * branches: 0 is id, 3 is created.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "board_type", "ruleset", "created")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * One Int adapter serves both board_type and ruleset.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "board_type")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "created")

    override fun fromJson(reader: JsonReader): RandomRequestDTO {
        var _id: Long? = null
        var _boardType: Int? = null
        var _ruleset: Int? = null
        var _created: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> _boardType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board_type",
                    "board_type", reader)
                2 -> _ruleset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset", "ruleset",
                    reader)
                3 -> _created = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Closing first means a missing key is reported only after the whole object is read; an
        // object with id, ruleset and created but no board_type throws at the board_type check.
        reader.endObject()
        return RandomRequestDTO(
                _id ?: throw Util.missingProperty("id", "id", reader),
                _boardType ?: throw Util.missingProperty("board_type", "board_type", reader),
                _ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
                _created ?: throw Util.missingProperty("created", "created", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RandomRequestDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("board_type")
        intAdapter.toJson(writer, value.board_type)
        writer.name("ruleset")
        intAdapter.toJson(writer, value.ruleset)
        writer.name("created")
        dateAdapter.toJson(writer, value.created)
        writer.endObject()
    }

    /**
     * 38 is the exact length: 21 prefix characters, 16 for the class name, one parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("RandomRequestDTO").append(')')
    }
}
