/*
 * Converts CreateRandomRequestRequest to and from a JSON object with a required integer "ruleset"
 * and a required "board_type". An int adapter and a BoardType adapter are resolved from Moshi once
 * and reused by both directions. fromJson reads keys in any order, skips unknown ones, and refuses
 * nulls or absent keys. toJson writes ruleset first, then board_type.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateRandomRequestRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateRandomRequestRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ruleset", "board_type")

  /**
   * Int::class.java is the primitive int type, so ruleset is read as a JSON number via nextInt,
   * which fails for values that are not whole or do not fit an int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ruleset")

  /**
   * The wire form of board_type follows whatever adapter Moshi resolves for BoardType.
   */
  private val boardTypeAdapter: JsonAdapter<BoardType> = moshi.adapter(BoardType::class.java,
      emptySet(), "board_type")

  override fun fromJson(reader: JsonReader): CreateRandomRequestRequest {
    var ruleset: Int? = null
    var board_type: BoardType? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ruleset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset", "ruleset",
            reader)

        1 -> board_type = boardTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board_type",
            "board_type", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"board_type":X,"ruleset":2} builds the request with ruleset 2 regardless of key
    // order; dropping ruleset throws missingProperty for it before board_type is checked.
    return CreateRandomRequestRequest(
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
        board_type = board_type ?: throw Util.missingProperty("board_type", "board_type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateRandomRequestRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ruleset")
    intAdapter.toJson(writer, value_.ruleset)
    writer.name("board_type")
    boardTypeAdapter.toJson(writer, value_.board_type)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CreateRandomRequestRequest)"
}
