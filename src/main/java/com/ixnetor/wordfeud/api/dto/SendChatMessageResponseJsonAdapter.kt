/*
 * Maps SendChatMessageResponse from and to a JSON object whose only known key is sent. The date is
 * converted by whichever Date adapter the given Moshi instance supplies. Other keys are skipped,
 * and a null or absent sent makes reading fail.
 */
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
   * The adapter is looked up once, when this adapter is constructed, and is reused for every read
   * and write.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "sent")

  override fun toString(): String = "GeneratedJsonAdapter(SendChatMessageResponse)"

  override fun fromJson(reader: JsonReader): SendChatMessageResponse {
    var sent: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for sent fails here, before the end of the object is reached.
        0 -> sent = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sent", "sent",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping keeps the reader in step, so the next hasNext check sees the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"other": 1}, sent stays null and this throws a missing-property error.
    return SendChatMessageResponse(
        sent = sent ?: throw Util.missingProperty("sent", "sent", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SendChatMessageResponse?) {
    // Writing a null value fails rather than producing JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sent")
    dateAdapter.toJson(writer, value.sent)
    writer.endObject()
  }
}
