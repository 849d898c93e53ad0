/*
 * Reads and writes SetUsernameRequest as a JSON object with the single string key username,
 * delegating the value to a String adapter from Moshi. Decoding remembers the last username seen,
 * skips unknown keys, and checks for presence only after endObject. Encoding rejects a null
 * request and always writes exactly that one key.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetUsernameRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SetUsernameRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("username")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")

    override fun toString() = "GeneratedJsonAdapter(SetUsernameRequest)"

    override fun fromJson(reader: JsonReader): SetUsernameRequest {
        var username: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is turned into an exception instead of a null username, because the
                // data class field is non-null.
                0 -> username =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("username", "username", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {} reaches this point with username still null and fails through
        // missingProperty, while {"username":"x","extra":1} succeeds after the extra pair is
        // skipped.
        return SetUsernameRequest(
            username = username ?: throw Util.missingProperty("username", "username", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SetUsernameRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.endObject()
    }
}
