/*
 * Reads and writes MoveResponse as a JSON object whose only known key is game, and the nested
 * value goes through the GameDTO adapter obtained from Moshi. Other keys are skipped while
 * reading. A null or absent game throws instead of producing a response.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MoveResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MoveResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("game")

  private val gameAdapter: JsonAdapter<GameDTO> = moshi.adapter(GameDTO::class.java, emptySet(), "game")

  /**
   * 34 is the exact length of GeneratedJsonAdapter(MoveResponse), counted as 21 + 12 + 1
   * characters.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MoveResponse").append(')') }

  override fun fromJson(reader: JsonReader): MoveResponse {
    var game: GameDTO? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key needs both its name and its value skipped so the reader lands on the
          // next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> game = gameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("game", "game", reader)
      }
    }
    reader.endObject()
    return MoveResponse(
        game = game ?: throw Util.missingProperty("game", "game", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MoveResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("game")
    gameAdapter.toJson(writer, value.game)
    writer.endObject()
  }
}
