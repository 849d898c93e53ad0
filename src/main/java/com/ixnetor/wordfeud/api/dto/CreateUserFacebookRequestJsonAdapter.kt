/*
 * Converts a CreateUserFacebookRequest to and from a flat JSON object of six required strings. All
 * fields share one String adapter obtained from Moshi at construction. fromJson matches each key
 * to a slot through the option table, skipping unknown keys and rejecting JSON nulls, then fails
 * on the first absent field; toJson rejects a null request and writes every field in declaration
 * order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateUserFacebookRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateUserFacebookRequest>() {

  /**
   * The order here fixes the indices used in fromJson, so inserting a name means renumbering every
   * branch after it.
   */
  private val options: Options = Options.of(
      "username", "fb_access_token", "password", "language_code", "device_id", "platform"
  )

  /**
   * One adapter serves all six fields because each is a plain non-null String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "username")

  override fun fromJson(reader: JsonReader): CreateUserFacebookRequest {

    reader.beginObject()

    var username: String? = null
    var fbAccessToken: String? = null
    var password: String? = null
    var languageCode: String? = null
    var deviceId: String? = null
    var platform: String? = null

    // Keys may arrive in any order; a repeated key overwrites the earlier value, so
    // {"platform":"a","platform":"b"} yields "b".
    while (reader.hasNext()) {

      when (reader.selectName(options)) {
        0 -> username = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("username", "username", reader)

        1 -> fbAccessToken = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("fb_access_token", "fb_access_token", reader)

        2 -> password = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("password", "password", reader)

        3 -> languageCode = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("language_code", "language_code", reader)

        4 -> deviceId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("device_id", "device_id", reader)

        5 -> platform = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("platform", "platform", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // The Elvis chain throws on the first null slot, so a body missing both password and platform
    // reports password.
    @Suppress("UNCHECKED_CAST")
    return CreateUserFacebookRequest(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        fb_access_token = fbAccessToken ?: throw Util.missingProperty(
            "fb_access_token", "fb_access_token", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        language_code = languageCode ?: throw Util.missingProperty(
            "language_code", "language_code", reader),
        device_id = deviceId ?: throw Util.missingProperty("device_id", "device_id", reader),
        platform = platform ?: throw Util.missingProperty("platform", "platform", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateUserFacebookRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Output key names are written literally and match the names in options, so output from toJson
    // reads back through fromJson.
    writer.beginObject()

    writer.name("username")
    stringAdapter.toJson(writer, value_.username)

    writer.name("fb_access_token")
    stringAdapter.toJson(writer, value_.fb_access_token)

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

  override fun toString(): String = "GeneratedJsonAdapter(CreateUserFacebookRequest)"
}
