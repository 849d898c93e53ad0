/*
 * Converts ScheduledUserDeletionDTO to and from a JSON object with the keys created and scheduled.
 * Both fields share one Date adapter taken from the Moshi instance at construction, so the wire
 * format of dates depends on the Date adapter that Moshi has registered. Reading gathers each key
 * into a nullable local and builds the object only after the closing brace.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class ScheduledUserDeletionDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<ScheduledUserDeletionDTO>() {
  /**
   * The when branches below depend on this order, because selectName returns 0 for created and 1
   * for scheduled.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("created", "scheduled")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "created")

  override fun toString(): String = "GeneratedJsonAdapter(ScheduledUserDeletionDTO)"

  override fun fromJson(reader: JsonReader): ScheduledUserDeletionDTO {
    var created: Date? = null
    var scheduled: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so {"created": a, "created": b} keeps b.
      when (reader.selectName(options)) {
        0 -> created = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
            "created", reader)
        1 -> scheduled = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scheduled",
            "scheduled", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is skipped together with its whole value, nested objects included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is only detected here, once the whole object has been read.
    return ScheduledUserDeletionDTO(
        created = created ?: throw Util.missingProperty("created", "created", reader),
        scheduled = scheduled ?: throw Util.missingProperty("scheduled", "scheduled", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ScheduledUserDeletionDTO?) {
    // Null is rejected rather than written as JSON null, so callers that need null must wrap this
    // adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("created")
    dateAdapter.toJson(writer, value.created)
    writer.name("scheduled")
    dateAdapter.toJson(writer, value.scheduled)
    writer.endObject()
  }
}
