/*
 * Reads and writes SentInvitationStatusDTO as a JSON object with the keys id and invitee. The id
 * uses Moshi's Long adapter and invitee uses its String adapter, both obtained once at
 * construction. Values are collected into nullable locals while the keys are scanned, and the
 * object is built after the closing brace. Both keys are required and must be non-null.
 */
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
   * The adapter is requested for the primitive long class, so a JSON null is caught by the elvis
   * check in fromJson.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "invitee")

  override fun toString(): String = "GeneratedJsonAdapter(SentInvitationStatusDTO)"

  override fun fromJson(reader: JsonReader): SentInvitationStatusDTO {
    var id: Long? = null
    var invitee: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If id occurs twice, the later value wins.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        // An invitee value of JSON null fails here, even if the id has already been read.
        1 -> invitee = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invitee",
            "invitee", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unrecognized key is discarded together with its value, so the loop can continue
          // with the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so if both keys are missing, the error names id.
    return SentInvitationStatusDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        invitee = invitee ?: throw Util.missingProperty("invitee", "invitee", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SentInvitationStatusDTO?) {
    // A null value fails, since this adapter writes only a complete object.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("invitee")
    stringAdapter.toJson(writer, value.invitee)
    writer.endObject()
  }
}
