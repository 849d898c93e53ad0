/*
 * Converts CheckPasswordRequest to and from a JSON object with one required "password" string.
 * fromJson walks the object's keys, matching each against options by index, and keeps the last
 * password seen. toJson writes the same key back through the one stringAdapter. A missing or null
 * password makes parsing throw rather than fall back to a default.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CheckPasswordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CheckPasswordRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "password")

  override fun fromJson(reader: JsonReader): CheckPasswordRequest {
    var password: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched option's index or -1; on -1 the name is left unread, which
      // is why that branch skips both the name and its value.
      when (reader.selectName(options)) {
        0 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"password":"x","v":1} yields CheckPasswordRequest("x"), while {} throws
    // missingProperty here.
    return CheckPasswordRequest(
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CheckPasswordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CheckPasswordRequest)"
}
