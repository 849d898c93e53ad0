/*
 * Reads and writes DisassociateFacebookUserResponse as a JSON object with one optional username
 * key. fromJson walks the object's names, matching each against options by index, and builds the
 * response only after endObject has consumed the closing brace. toJson writes the same key back
 * through the shared string adapter.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DisassociateFacebookUserResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<DisassociateFacebookUserResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "username"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(), "username"
    )

    override fun fromJson(reader: JsonReader): DisassociateFacebookUserResponse {

        var username: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName gives 0 for username and -1 for any other key, so a missing or null
            // username leaves the field null instead of failing.
            when (reader.selectName(options)) {
                0 -> {
                    username = stringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return DisassociateFacebookUserResponse(
            username = username
        )
    }

    override fun toJson(writer: JsonWriter, value_: DisassociateFacebookUserResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("username")
        // A null username goes through the nullable adapter; whether the key then appears depends
        // on the writer's serializeNulls setting.
        stringAdapter.toJson(writer, value_.username)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(DisassociateFacebookUserResponse)"
}
