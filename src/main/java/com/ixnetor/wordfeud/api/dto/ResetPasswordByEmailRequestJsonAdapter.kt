/*
 * Converts ResetPasswordByEmailRequest to and from a JSON object with a single email key. Unknown
 * keys are skipped while reading, and the email value is handled by a String adapter taken from
 * Moshi when this adapter is built.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResetPasswordByEmailRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResetPasswordByEmailRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("email")

    private val emailAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
          "email")

    /**
     * Capacity 49 is 21 characters of prefix, 27 of class name and one closing parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("ResetPasswordByEmailRequest").append(')') }

    override fun fromJson(reader: JsonReader): ResetPasswordByEmailRequest {
        var email: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null email fails immediately, and a repeated email key keeps the last
                    // value read.
                    email = emailAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching this point with email still null means the key was absent, which throws.
        return ResetPasswordByEmailRequest(
            email = email ?: throw Util.missingProperty("email", "email", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ResetPasswordByEmailRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        emailAdapter.toJson(writer, value_.email)
        writer.endObject()
    }
}
