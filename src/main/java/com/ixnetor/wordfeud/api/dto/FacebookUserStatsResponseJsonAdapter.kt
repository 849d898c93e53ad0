/*
 * Parses and writes FacebookUserStatsResponse as an object with one required result array. The
 * list adapter hands each element to Moshi's adapter for FacebookUserStatsDTO, so a single bad
 * entry fails the whole response.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class FacebookUserStatsResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<FacebookUserStatsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    /**
     * Types.newParameterizedType builds List<FacebookUserStatsDTO> at runtime, since the element
     * type would otherwise be erased.
     */
    private val listAdapter: JsonAdapter<List<FacebookUserStatsDTO>> =
            moshi.adapter<List<FacebookUserStatsDTO>>(
            Types.newParameterizedType(List::class.java, FacebookUserStatsDTO::class.java),
            emptySet(), "result")

    override fun fromJson(reader: JsonReader): FacebookUserStatsResponse? {
        reader.beginObject()
        var results: List<FacebookUserStatsDTO>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null result throws at once; an empty array [] is accepted and yields an empty
                // list.
                0 -> results = listAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without a result key, such as {}, throws missingProperty here after its other
        // keys were skipped.
        return FacebookUserStatsResponse(result = results ?: throw
                Util.missingProperty("result", "result", reader))
    }

    override fun toJson(writer: JsonWriter, value: FacebookUserStatsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        listAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FacebookUserStatsResponse)"
}
