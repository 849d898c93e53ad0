/*
 * Converts LoginByIdRequest to and from a JSON object for Moshi. Reading maps each key to an index
 * through options, stores the value in a nullable local, and builds the request only after the
 * whole object is consumed. Writing emits all five keys in a fixed order. An explicit JSON null
 * throws, and so does a missing key; unknown keys are ignored.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginByIdRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginByIdRequest>() {
    override fun toString(): String = "GeneratedJsonAdapter(LoginByIdRequest)"

    /**
     * The position of each name here is the index that selectName returns: 0 is id and 4 is
     * platform. Reordering this list means renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "password", "language_code",
            "device_id", "platform")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "id")

    /**
     * One String adapter serves all four string properties, even though it is requested under the
     * password name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "password")

    /**
     * A repeated key simply overwrites the earlier value: {"id":1,"id":2,...} yields id 2.
     */
    override fun fromJson(reader: JsonReader): LoginByIdRequest {
        var id: Long? = null
        var password: String? = null
        var language_code: String? = null
        var device_id: String? = null
        var platform: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null id throws unexpectedNull right away, which is separate from
                // the missingProperty thrown later when the key is absent.
                0 -> id = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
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
                    // The value must be consumed along with the name, or the next selectName would
                    // land on the value instead of a key.
                    reader.skipValue()
                }
            }
        }
        // The presence checks run in declaration order after the object ends, so {"password":"x"}
        // reports id as the missing property, not language_code.
        reader.endObject()
        return LoginByIdRequest(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader),
                language_code = language_code ?: throw Util.missingProperty("language_code",
                        "language_code", reader),
                device_id = device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
                platform = platform ?: throw Util.missingProperty("platform", "platform", reader)
        )
    }

    /**
     * Null is refused instead of written as JSON null; callers that need nullable output must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: LoginByIdRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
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
