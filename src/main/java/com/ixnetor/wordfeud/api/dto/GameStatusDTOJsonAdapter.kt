/*
 * Maps a small game status object, made of an id, two chat counters and an update time, between
 * JSON and GameStatusDTO. fromJson matches keys by index against a four-name table and stores the
 * values in locals. After endObject it checks that all four keys arrived. toJson writes the fields
 * back in the same order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class GameStatusDTOJsonAdapter(moshi: Moshi) : JsonAdapter<GameStatusDTO>() {
  /**
   * Indices 0 to 3 in this table are the branch numbers used in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "chat_count",
      "read_chat_count", "updated")

  private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * Shared by both chat_count and read_chat_count.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "chat_count")

  /**
   * Needs a Date adapter registered on the given Moshi, since Moshi has none built in.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "updated")

  /**
   * Unknown keys are skipped. An explicit null for any of the four fields throws at that key, and
   * a missing field throws when the result is built. A repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): GameStatusDTO {
    var id: Long? = null
    var chatCount: Int? = null
    var readChatCount: Int? = null
    var updated: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          chatCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chat_count",
              "chat_count", reader)
        }
        2 -> {
          readChatCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read_chat_count",
              "read_chat_count", reader)
        }
        3 -> {
          updated = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated", "updated",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GameStatusDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        chat_count = chatCount ?: throw Util.missingProperty("chat_count", "chat_count", reader),
        read_chat_count = readChatCount ?: throw Util.missingProperty("read_chat_count",
            "read_chat_count", reader),
        updated = updated ?: throw Util.missingProperty("updated", "updated", reader)
    )
  }

  /**
   * Throws on null instead of writing a JSON null; wrap with nullSafe for nullable values.
   */
  override fun toJson(writer: JsonWriter, value: GameStatusDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("chat_count")
    intAdapter.toJson(writer, value.chat_count)
    writer.name("read_chat_count")
    intAdapter.toJson(writer, value.read_chat_count)
    writer.name("updated")
    dateAdapter.toJson(writer, value.updated)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(GameStatusDTO)"
}
