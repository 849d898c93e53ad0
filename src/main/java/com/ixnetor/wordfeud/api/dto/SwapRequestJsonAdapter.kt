/*
 * Reads and writes SwapRequest as a JSON object whose only key, tiles, holds an array of strings.
 * The list adapter is resolved once from Moshi for the parameterized list type. Decoding keeps the
 * last tiles value seen, skips unknown keys, and requires tiles to be present after the object
 * ends.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SwapRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SwapRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("tiles")

    /**
     * MutableList and List both map to java.util.List at runtime, so this token requests a
     * list-of-String adapter. An empty array decodes to an empty list, not to a missing field.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(
            Types.newParameterizedType(
                MutableList::class.java,
                String::class.java
            ),
            emptySet(),
            "tiles"
        )

    override fun toString() = "GeneratedJsonAdapter(SwapRequest)"

    override fun fromJson(reader: JsonReader): SwapRequest {
        var tiles: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null tiles value is rejected, so the constructed request always holds a list,
                // even when that list is empty.
                0 -> tiles =
                    listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tiles", "tiles", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SwapRequest(
            tiles = tiles ?: throw Util.missingProperty("tiles", "tiles", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SwapRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tiles")
        listOfStringAdapter.toJson(writer, value_.tiles)
        writer.endObject()
    }
}
