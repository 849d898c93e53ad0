/*
 * Converts a CreateUserRequest to and from a flat JSON object of six required strings, sharing a
 * single String adapter across every field. fromJson fills one local slot per recognised key,
 * skips unknown keys, throws when a value is JSON null, and after the object closes throws for the
 * first field never seen; toJson rejects a null request and writes the fields in declaration
 * order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateUserRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateUserRequest>() {

  /**
   * Index order here must line up with branches 0 to 5 in fromJson; email is 0 and platform is 5.
   */
  private val options: Options = Options.of(
      "email", "username", "password", "language_code", "device_id", "platform"
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "email")

  override fun fromJson(reader: JsonReader): CreateUserRequest {

    reader.beginObject()

    var email: String? = null
    var username: String? = null
    var password: String? = null
    var languageCode: String? = null
    var deviceId: String? = null
    var platform: String? = null

    while (reader.hasNext()) {

      // A key seen twice keeps its last value, and null is rejected per key before the whole
      // object has been read.
      when(reader.selectName(options)) {
        0 -> email        = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
        1 -> username     = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username", "username", reader)
        2 -> password     = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
        3 -> languageCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language_code", "language_code", reader)
        4 -> deviceId     = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id", "device_id", reader)
        5 -> platform     = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, so the reader sits past this object before missing
    // fields are reported.
    reader.endObject()

    // Checks run in declaration order, so {"username":"a"} fails on email before anything else.
    @Suppress("UNCHECKED_CAST")
    return CreateUserRequest(
        email = email ?: throw Util.missingProperty("email", "email", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        language_code = languageCode ?: throw Util.missingProperty("language_code", "language_code", reader),
        device_id = deviceId ?: throw Util.missingProperty("device_id", "device_id", reader),
        platform = platform ?: throw Util.missingProperty("platform", "platform", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateUserRequest?) {
    // A null request is refused before any output is started, leaving the writer untouched.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()

    writer.name("email")
    stringAdapter.toJson(writer, value_.email)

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

  override fun toString(): String = "GeneratedJsonAdapter(CreateUserRequest)"
}
