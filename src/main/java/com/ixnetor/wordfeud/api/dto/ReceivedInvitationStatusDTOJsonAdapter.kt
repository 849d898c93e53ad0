/*
 * Converts ReceivedInvitationStatusDTO to and from a JSON object keyed id, inviter, board_type and
 * ruleset. fromJson matches each name against the options table, feeds the value to the adapter
 * for that field type, and drops unknown keys together with their values; after the object closes,
 * every one of the four fields must be set or a missing-property error is thrown. toJson mirrors
 * this, writing all four keys in table order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ReceivedInvitationStatusDTOJsonAdapter(moshi: Moshi) : JsonAdapter<ReceivedInvitationStatusDTO>() {
    /**
     * Indices 0 to 3 here drive the when in fromJson; adding a key means adding a branch with the
     * same index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "inviter", "board_type", "ruleset")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "inviter")

    private val boardTypeAdapter: JsonAdapter<BoardType> = moshi.adapter(BoardType::class.java, emptySet(), "board_type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ruleset")

    override fun fromJson(reader: JsonReader): ReceivedInvitationStatusDTO {
        var _id: Long? = null
        var _inviter: String? = null
        var _boardType: BoardType? = null
        var _ruleset: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> _inviter = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inviter",
                    "inviter", reader)
                2 -> _boardType = boardTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board_type",
                    "board_type", reader)
                3 -> _ruleset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset", "ruleset",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName must precede skipValue so the reader moves past both the unknown
                    // key and its whole value, nested objects included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example {"id":7,"inviter":"x","ruleset":0} with board_type absent gets through the
        // loop, then fails here on board_type.
        return ReceivedInvitationStatusDTO(
                _id ?: throw Util.missingProperty("id", "id", reader),
                _inviter ?: throw Util.missingProperty("inviter", "inviter", reader),
                _boardType ?: throw Util.missingProperty("board_type", "board_type", reader),
                _ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ReceivedInvitationStatusDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("inviter")
        stringAdapter.toJson(writer, value.inviter)
        writer.name("board_type")
        boardTypeAdapter.toJson(writer, value.board_type)
        writer.name("ruleset")
        intAdapter.toJson(writer, value.ruleset)
        writer.endObject()
    }

    /**
     * 49 is 21 prefix characters plus 27 for the class name plus the parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("ReceivedInvitationStatusDTO").append(')')
    }
}
