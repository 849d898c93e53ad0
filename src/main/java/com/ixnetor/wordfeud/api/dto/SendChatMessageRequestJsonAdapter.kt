package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendChatMessageRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<SendChatMessageRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  override fun toString(): String = "GeneratedJsonAdapter(SendChatMessageRequest)"

  /**
   * Accepts only an object with a non-null "message"; other keys are ignored.
   */
  override fun fromJson(reader: JsonReader): SendChatMessageRequest {
    var _reader: JsonReader = reader
    var message: String? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> message = stringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("message",
            "message", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          // Skip the value too, or the next pass would read it as a name.
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return SendChatMessageRequest(
        message = message ?: throw Util.missingProperty("message", "message", _reader)
    )
  }

  /**
   * Output always holds exactly one key, mirroring what fromJson requires.
   */
  override fun toJson(writer: JsonWriter, value: SendChatMessageRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    var _writer: JsonWriter = writer
    _writer.beginObject()
    _writer.name("message")
    stringAdapter.toJson(_writer, value.message)
    _writer.endObject()
  }
}
