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
   * Position in this list is the index selectName returns below; keep the two in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("created", "scheduled")

  /**
   * One Date adapter serves both fields; Moshi must have a Date adapter registered, or this lookup
   * fails.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "created")

  override fun toString(): String = "GeneratedJsonAdapter(ScheduledUserDeletionDTO)"

  override fun fromJson(reader: JsonReader): ScheduledUserDeletionDTO {
    var _reader: JsonReader = reader
    var created: Date? = null
    var scheduled: Date? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        // A JSON null fails at once, and a repeated key keeps the last value.
        0 -> created = dateAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("created",
            "created", _reader)
        1 -> scheduled = dateAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("scheduled",
            "scheduled", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // A missing key is only detected after the whole object has been read.
    return ScheduledUserDeletionDTO(
        created = created ?: throw Util.missingProperty("created", "created", _reader),
        scheduled = scheduled ?: throw Util.missingProperty("scheduled", "scheduled", _reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ScheduledUserDeletionDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    var _writer: JsonWriter = writer
    _writer.beginObject()
    _writer.name("created")
    dateAdapter.toJson(_writer, value.created)
    _writer.name("scheduled")
    dateAdapter.toJson(_writer, value.scheduled)
    _writer.endObject()
  }
}
