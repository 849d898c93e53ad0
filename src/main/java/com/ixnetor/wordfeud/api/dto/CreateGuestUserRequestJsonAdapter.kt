/*
 * Maps CreateGuestUserRequest to and from a flat JSON object of four string keys. One string
 * adapter, resolved from Moshi at construction, reads and writes every field. fromJson loops over
 * keys, routes each known one by its index in options into a local variable, and skips unknown
 * keys. Once the object is closed it builds the request, throwing if any field was null or absent.
 * toJson emits the keys in declaration order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateGuestUserRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateGuestUserRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("password", "language_code",
      "device_id", "platform")

  /**
   * One adapter serves all four string fields; "password" is only the name given at lookup, not a
   * limit on which field it handles.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "password")

  override fun fromJson(reader: JsonReader): CreateGuestUserRequest {
    var password: String? = null
    var language_code: String? = null
    var device_id: String? = null
    var platform: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Indices 0 to 3 follow the order of names in options; if a key appears twice, the later
      // value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)

        1 -> language_code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language_code", "language_code", reader)

        2 -> device_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
            "device_id", reader)

        3 -> platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
            "platform", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields are checked in declaration order, so the first missing one is reported. Example:
    // {"password":"p","platform":"android"} throws missingProperty for language_code, and
    // device_id is never reached.
    return CreateGuestUserRequest(
        password = password ?: throw Util.missingProperty("password", "password", reader),
        language_code = language_code ?: throw Util.missingProperty("language_code", "language_code", reader),
        device_id = device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
        platform = platform ?: throw Util.missingProperty("platform", "platform", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateGuestUserRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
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

  override fun toString(): String = "GeneratedJsonAdapter(CreateGuestUserRequest)"
}
