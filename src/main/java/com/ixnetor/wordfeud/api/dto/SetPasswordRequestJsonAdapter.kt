/*
 * Converts SetPasswordRequest to and from a JSON object with one "password" string, using a String
 * adapter taken from the given Moshi instance. Decoding keeps the value in a local, skips every
 * other key, and builds the request only after the object closes, so a missing key fails only at
 * the end.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetPasswordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SetPasswordRequest>() {

    /**
     * Index 0 of this table is the password branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "password")

    override fun toString() = "GeneratedJsonAdapter(SetPasswordRequest)"

    override fun fromJson(reader: JsonReader): SetPasswordRequest {
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, and a JSON null for password is
                // rejected with an exception that names the path.
                0 -> password =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("password", "password", reader)
                -1 -> {
                    // An unknown name must be consumed together with its value; otherwise the next
                    // selectName would read that value as a name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SetPasswordRequest(
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SetPasswordRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
