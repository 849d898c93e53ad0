/*
 * Converts PublicStatsDTO to and from a one-key JSON object, reading and writing enable through
 * the qualified Boolean adapter, so its JSON form is whatever that adapter defines.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PublicStatsDTOJsonAdapter(moshi: Moshi) : JsonAdapter<PublicStatsDTO>() {

    /**
     * Index 0 is the only known key; any other name yields -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enable")

    // Looked up with the @IntBoolean qualifier so the field's own adapter is used
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.java, setOf<Annotation>(IntBoolean()), "enable"
        )

    /**
     * Unknown keys are skipped, and enable may not be null. If enable never appears, the exception
     * is thrown only after endObject.
     */
    override fun fromJson(reader: JsonReader): PublicStatsDTO {
        var enable: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    enable = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enable", "enable", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PublicStatsDTO(
            enable = enable ?: throw Util.missingProperty("enable", "enable", reader)
        )
    }

    /**
     * A null DTO is rejected; the single key is written with the same qualified adapter used for
     * reading.
     */
    override fun toJson(writer: JsonWriter, value: PublicStatsDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PublicStatsDTO)"
    }
}
