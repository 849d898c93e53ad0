/*
 * Converts between PublicStatsListResponse and a JSON object whose only known key is "result", an
 * array of player stats. fromJson hands that value to a list adapter that Moshi builds for
 * List<PlayerStatsDTO> and skips every other name; toJson writes the list back under the same key.
 * The list is required, so a JSON null or an absent key both end in an exception rather than a
 * default.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class PublicStatsListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PublicStatsListResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val resultAdapter: JsonAdapter<List<PlayerStatsDTO>>
            = moshi.adapter(Types.newParameterizedType(List::class.java, PlayerStatsDTO::class.java), emptySet(), "result")

    override fun fromJson(reader: JsonReader): PublicStatsListResponse {
        var _result: List<PlayerStatsDTO>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated "result" key overwrites the earlier list, so the last one wins; an
                // empty array is accepted.
                0 -> _result = resultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PublicStatsListResponse(
                _result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PublicStatsListResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        resultAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("PublicStatsListResponse").append(')')
    }
}
