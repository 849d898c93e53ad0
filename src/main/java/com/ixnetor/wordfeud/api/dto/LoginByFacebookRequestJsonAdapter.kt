/*
 * Reads and writes LoginByFacebookRequest JSON through one String adapter shared by all four
 * fields. fromJson maps each name to a branch by its index in options and keeps values in nullable
 * locals. After endObject it builds the request, or throws if a field was never seen. toJson
 * writes the names back in the options order and rejects a null request.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginByFacebookRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoginByFacebookRequest>() {

  /**
   * The branch index in fromJson is the position here: "fb_access_token" is 0 and "platform" is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fb_access_token",
      "language_code", "device_id", "platform")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fb_access_token")

  override fun fromJson(reader: JsonReader): LoginByFacebookRequest {
    reader.beginObject()
    var fbAccessToken: String? = null
    var languageCode: String? = null
    var deviceId: String? = null
    var platform: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // JSON null for a required field fails here with unexpectedNull, naming the field and
          // the reader path.
          fbAccessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fb_access_token",
              "fb_access_token", reader)
        }
        1 -> {
          languageCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language_code",
              "language_code", reader)
        }
        2 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
              "device_id", reader)
        }
        3 -> {
          platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume unknown names, so the name is skipped first and then its
          // whole value, nested or not.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A duplicated name leaves the last value read; an absent one fails here with missingProperty.
    return LoginByFacebookRequest(
        fb_access_token = fbAccessToken ?: throw Util.missingProperty("fb_access_token",
            "fb_access_token", reader),
        language_code = languageCode ?: throw Util.missingProperty("language_code", "language_code",
            reader),
        device_id = deviceId ?: throw Util.missingProperty("device_id", "device_id", reader),
        platform = platform ?: throw Util.missingProperty("platform", "platform", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginByFacebookRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fb_access_token")
    stringAdapter.toJson(writer, value_.fb_access_token)
    writer.name("language_code")
    stringAdapter.toJson(writer, value_.language_code)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.device_id)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LoginByFacebookRequest)"
}
