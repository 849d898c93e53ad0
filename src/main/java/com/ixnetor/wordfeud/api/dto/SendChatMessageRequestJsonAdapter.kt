/*
 * Reads and writes SendChatMessageRequest as a JSON object with one key, message, using Moshi's
 * String adapter. Reading scans every key, keeps the last value for message and ignores all other
 * keys. A JSON null or an absent key makes reading fail.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendChatMessageRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<SendChatMessageRequest>() {
  /**
   * The branch for message is 0 because it is the only option.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  override fun toString(): String = "GeneratedJsonAdapter(SendChatMessageRequest)"

  override fun fromJson(reader: JsonReader): SendChatMessageRequest {
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If message appears twice, the second value replaces the first.
      when (reader.selectName(options)) {
        0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // For {"message": "hi", "x": [1, 2]}, the x key and its whole array are consumed here.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The object is built only after endObject, so a missing message is reported after the full
    // object has been read.
    return SendChatMessageRequest(
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SendChatMessageRequest?) {
    // This adapter never emits JSON null for a whole request.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
