/*
 * Converts ResetPasswordByUsernameRequest to and from a JSON object with a single username key.
 * Unknown keys are skipped while reading, and the username value is handled by a String adapter
 * taken from Moshi when this adapter is built.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResetPasswordByUsernameRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordByUsernameRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("username")

    private val usernameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "username")

    /**
     * Capacity 52 is 21 characters of prefix, 30 of class name and one closing parenthesis.
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("ResetPasswordByUsernameRequest").append(')') }

    override fun fromJson(reader: JsonReader): ResetPasswordByUsernameRequest {
        var username: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null username fails immediately, and a repeated username key keeps the
                    // last value read.
                    username = usernameAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "username", "username", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching this point with username still null means the key was absent, which throws.
        return ResetPasswordByUsernameRequest(
            username = username ?: throw Util.missingProperty("username", "username", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResetPasswordByUsernameRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        usernameAdapter.toJson(writer, value_.username)
        writer.endObject()
    }
}
