/*
 * Reads and writes RegisterNotifiableDeviceRequest with every field optional. fromJson has no null
 * or presence checks: a key that is absent or null just leaves its field null, so an empty object
 * {} yields all three nulls. toJson still names all three keys and leaves null handling to the
 * writer.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RegisterNotifiableDeviceRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<RegisterNotifiableDeviceRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("device_id", "device_type", "registration_id")

    /**
     * One nullable String adapter is shared by device_id and registration_id.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "device_id")

    /**
     * javaObjectType asks for the boxed Integer adapter, which accepts JSON null, instead of the
     * primitive int one.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "device_type")

    override fun fromJson(reader: JsonReader): RegisterNotifiableDeviceRequest {
        var _deviceId: String? = null
        var _deviceType: Int? = null
        var _registrationId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _deviceId = stringAdapter.fromJson(reader)
                1 -> _deviceType = integerAdapter.fromJson(reader)
                2 -> _registrationId = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RegisterNotifiableDeviceRequest(
                _deviceId,
                _deviceType,
                _registrationId
        )
    }

    override fun toJson(writer: JsonWriter, value: RegisterNotifiableDeviceRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value.device_id)
        writer.name("device_type")
        // With Moshi's default writer settings a null value after a name drops that name, so null
        // fields vanish from output unless nulls are serialized.
        integerAdapter.toJson(writer, value.device_type)
        writer.name("registration_id")
        stringAdapter.toJson(writer, value.registration_id)
        writer.endObject()
    }

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("RegisterNotifiableDeviceRequest").append(')')
    }
}
