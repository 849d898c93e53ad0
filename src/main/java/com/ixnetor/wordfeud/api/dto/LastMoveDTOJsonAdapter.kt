/*
 * Converts between JSON objects and LastMoveDTO using one Moshi adapter per field type, all built
 * once from the Moshi passed to the constructor. fromJson sends each name through the options
 * table to its field adapter and keeps the value in a local. It builds the DTO only after
 * endObject. toJson writes the six names back in a fixed order. move_type and user_id are
 * required, while the other four fields may be absent or null.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LastMoveDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LastMoveDTO>() {

  /**
   * A name's position in this list is the number selectName returns, so reordering it shifts the
   * when branches in fromJson; for example "points" is 4 and goes to nullableIntAdapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("move_type",
      "user_id", "move", "main_word", "points", "tile_count")

  private val moveTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "move_type")

  // Long::class.java is the primitive long class
  private val userIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "user_id")

  private val moveAdapter: JsonAdapter<List<BoardTileDTO>?> =
      moshi.adapter<List<BoardTileDTO>?>(Types.newParameterizedType(List::class.java, BoardTileDTO::class.java),
      emptySet(), "move")

  private val mainWordAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "main_word")

  /**
   * The boxed Integer class from javaObjectType gets an adapter that reads JSON null as null,
   * which both points and tile_count rely on.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "points")

  override fun fromJson(reader: JsonReader): LastMoveDTO {
    reader.beginObject()
    var moveType: String? = null
    var userId: Long? = null
    var move: List<BoardTileDTO>? = null
    var mainWord: String? = null
    var points: Int? = null
    var tileCount: Int? = null
    while (reader.hasNext()) {
      // selectName returns -1 without consuming an unknown name, which is why that branch skips
      // the name before the value; a repeated known name overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          moveType = moveTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("move_type",
              "move_type", reader)
        }
        1 -> {
          userId = userIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id", "user_id",
              reader)
        }
        2 -> {
          move = moveAdapter.fromJson(reader)
        }
        3 -> {
          mainWord = mainWordAdapter.fromJson(reader)
        }
        4 -> {
          points = nullableIntAdapter.fromJson(reader)
        }
        5 -> {
          // tile_count shares the adapter with points because both are nullable Int.
          tileCount = nullableIntAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required field that is present but null fails at once through unexpectedNull, while one
    // that is absent only fails here, after the whole object has been read.
    return LastMoveDTO(
        move_type = moveType ?: throw Util.missingProperty("move_type", "move_type", reader),
        user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader),
        move = move,
        main_word = mainWord,
        points = points,
        tile_count = tileCount
    )
  }

  override fun toJson(writer: JsonWriter, value_: LastMoveDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("move_type")
    moveTypeAdapter.toJson(writer, value_.move_type)
    writer.name("user_id")
    userIdAdapter.toJson(writer, value_.user_id)
    writer.name("move")
    moveAdapter.toJson(writer, value_.move)
    writer.name("main_word")
    mainWordAdapter.toJson(writer, value_.main_word)
    writer.name("points")
    nullableIntAdapter.toJson(writer, value_.points)
    writer.name("tile_count")
    nullableIntAdapter.toJson(writer, value_.tile_count)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LastMoveDTO)"
}
