/*
 * Reads and writes UnregisterNotifiableDeviceRequest as a JSON object holding the single string
 * key device_id, with the value handled by a String adapter from Moshi. fromJson scans every name,
 * keeps the last device_id, and skips other pairs with their values. It fails when the key is null
 * or absent.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnregisterNotifiableDeviceRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UnregisterNotifiableDeviceRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("device_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "device_id")

    override fun toString(): String = "GeneratedJsonAdapter(UnregisterNotifiableDeviceRequest)"

    override fun fromJson(reader: JsonReader): UnregisterNotifiableDeviceRequest {
        var deviceId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws here, so a null device_id never reaches the missing-key check
                // below.
                0 -> deviceId =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("device_id", "device_id", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"other":1} skips its only pair, leaves deviceId null, and throws
        // missingProperty naming device_id.
        return UnregisterNotifiableDeviceRequest(
            device_id = deviceId ?: throw Util.missingProperty("device_id", "device_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UnregisterNotifiableDeviceRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.device_id)
        writer.endObject()
    }
}
