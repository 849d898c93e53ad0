/*
 * Reads and writes Empty as a JSON object with no known keys.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class EmptyJsonAdapter(moshi: Moshi) : JsonAdapter<Empty>() {
    /**
     * With no names registered, selectName yields -1 for every key, so every entry is skipped and
     * any object, even a non-empty one, parses to a new Empty.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): Empty {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Empty()
    }

    override fun toJson(writer: JsonWriter, value_: Empty?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Writes an empty object, {}, whatever the Empty holds.
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Empty)"
}
