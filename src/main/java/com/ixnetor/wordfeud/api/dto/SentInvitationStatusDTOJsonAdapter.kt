package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SentInvitationStatusDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<SentInvitationStatusDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "invitee")

  /**
   * Moshi's Long adapter rejects fractions and numbers outside the Long range.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "invitee")

  override fun toString(): String = "GeneratedJsonAdapter(SentInvitationStatusDTO)"

  override fun fromJson(reader: JsonReader): SentInvitationStatusDTO {
    var _reader: JsonReader = reader
    var id: Long? = null
    var invitee: String? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        // Keys may arrive in any order; each is matched by its index in options.
        0 -> id = longAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("id", "id", _reader)
        1 -> invitee = stringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("invitee",
            "invitee", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // A missing id or invitee throws here, after the whole object has been consumed.
    return SentInvitationStatusDTO(
        id = id ?: throw Util.missingProperty("id", "id", _reader),
        invitee = invitee ?: throw Util.missingProperty("invitee", "invitee", _reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SentInvitationStatusDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    var _writer: JsonWriter = writer
    _writer.beginObject()
    _writer.name("id")
    longAdapter.toJson(_writer, value.id)
    _writer.name("invitee")
    stringAdapter.toJson(_writer, value.invitee)
    _writer.endObject()
  }
}
