package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class SendChatMessageResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<SendChatMessageResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sent")

  /**
   * Needs a Date adapter registered with Moshi, or construction fails here.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "sent")

  override fun toString(): String = "GeneratedJsonAdapter(SendChatMessageResponse)"

  override fun fromJson(reader: JsonReader): SendChatMessageResponse {
    var _reader: JsonReader = reader
    var sent: Date? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        // A null "sent" fails here; a missing one fails after endObject.
        0 -> sent = dateAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("sent", "sent",
            _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so the reader can continue past this object.
    _reader.endObject()
    return SendChatMessageResponse(
        sent = sent ?: throw Util.missingProperty("sent", "sent", _reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SendChatMessageResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    var _writer: JsonWriter = writer
    _writer.beginObject()
    _writer.name("sent")
    dateAdapter.toJson(_writer, value.sent)
    _writer.endObject()
  }
}
