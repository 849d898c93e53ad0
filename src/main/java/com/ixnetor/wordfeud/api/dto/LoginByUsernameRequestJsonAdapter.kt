/*
 * Converts LoginByUsernameRequest to and from a JSON object for Moshi. fromJson matches each key
 * against options, collects values in nullable locals, and builds the request after endObject.
 * toJson writes the five keys back in the same fixed order. Unknown keys are skipped. An explicit
 * null or an absent key for any property raises an error.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginByUsernameRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginByUsernameRequest>() {
    override fun toString(): String = "GeneratedJsonAdapter(LoginByUsernameRequest)"

    /**
     * selectName returns the position in this list, so username is 0 and platform is 4. The when
     * branches below depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password",
            "language_code", "device_id", "platform")

    /**
     * All five properties are strings and share this single adapter; the username label does not
     * limit it to that field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    /**
     * Each property starts as null so that absence can be detected once the loop ends; a duplicate
     * key keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): LoginByUsernameRequest {
        var username: String? = null
        var password: String? = null
        var language_code: String? = null
        var device_id: String? = null
        var platform: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A literal null value throws here, while an absent username throws
                // missingProperty during construction.
                0 -> username = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("username", "username", reader)
                1 -> password = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("password", "password", reader)
                2 -> language_code = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("language_code", "language_code", reader)
                3 -> device_id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("device_id", "device_id", reader)
                4 -> platform = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform", "platform", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed along with the name, so the reader sits at the
                    // next key for hasNext.
                    reader.skipValue()
                }
            }
        }
        // The checks run in argument order, so an object with only username and password reports
        // language_code as missing.
        reader.endObject()
        return LoginByUsernameRequest(
                username = username ?: throw Util.missingProperty("username", "username", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader),
                language_code = language_code ?: throw Util.missingProperty("language_code",
                        "language_code", reader),
                device_id = device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
                platform = platform ?: throw Util.missingProperty("platform", "platform", reader)
        )
    }

    /**
     * A null request throws instead of producing JSON null; wrap the adapter with nullSafe() when
     * nulls must be written.
     */
    override fun toJson(writer: JsonWriter, value_: LoginByUsernameRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("language_code")
        stringAdapter.toJson(writer, value_.language_code)
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.device_id)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.endObject()
    }
}
