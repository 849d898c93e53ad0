/*
 * Reads and writes LoginByEmailRequest JSON with a single String adapter shared by all five
 * fields. fromJson matches each name against the options table by index and stores the value in a
 * nullable local. After endObject it builds the request, failing if any field never appeared.
 * toJson writes the five names in the same fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginByEmailRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoginByEmailRequest>() {

  /**
   * A name's position here is its branch index in fromJson, e.g. "device_id" is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "password",
      "language_code", "device_id", "platform")

  /**
   * One adapter serves all five fields; "email" is only the name passed to Moshi's lookup.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun fromJson(reader: JsonReader): LoginByEmailRequest {
    reader.beginObject()
    var email: String? = null
    var password: String? = null
    var languageCode: String? = null
    var deviceId: String? = null
    var platform: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A field given as JSON null throws immediately, while a field that never appears is
          // caught by missingProperty after the object ends.
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        1 -> {
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }
        2 -> {
          languageCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language_code",
              "language_code", reader)
        }
        3 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
              "device_id", reader)
        }
        4 -> {
          platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue skips a nested object or array whole, so unknown fields of any shape are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LoginByEmailRequest(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        language_code = languageCode ?: throw Util.missingProperty("language_code", "language_code",
            reader),
        device_id = deviceId ?: throw Util.missingProperty("device_id", "device_id", reader),
        platform = platform ?: throw Util.missingProperty("platform", "platform", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginByEmailRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five names are always written, in the same order as options.
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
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

  override fun toString(): String = "GeneratedJsonAdapter(LoginByEmailRequest)"
}
