/*
 * Reads and writes the JSON object that lists games together with their rulesets and boards,
 * building a GameListResponse. Three list adapters are fetched from Moshi once, at construction.
 * fromJson collects each list into a local and builds the result only after the object ends.
 * toJson writes the three lists in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GameListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GameListResponse>() {
  /**
   * The index order here must match branches 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("games", "rulesets", "boards")

  /**
   * Each list adapter hands every element to whatever adapter Moshi supplies for GameDTO,
   * RulesetDTO or BoardDTO.
   */
  private val gamesAdapter: JsonAdapter<List<GameDTO>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, GameDTO::class.java), emptySet(), "games")

  private val rulesetsAdapter: JsonAdapter<List<RulesetDTO>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, RulesetDTO::class.java), emptySet(), "rulesets")

  private val boardsAdapter: JsonAdapter<List<BoardDTO>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, BoardDTO::class.java), emptySet(), "boards")

  /**
   * All three keys are required: a JSON null throws at that key, and an absent key throws after
   * endObject. An empty list [] is accepted, and unknown keys are skipped.
   */
  override fun fromJson(reader: JsonReader): GameListResponse {
    var games: List<GameDTO>? = null
    var rulesets: List<RulesetDTO>? = null
    var boards: List<BoardDTO>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          games = gamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games", "games", reader)
        }
        1 -> {
          rulesets = rulesetsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rulesets",
              "rulesets", reader)
        }
        2 -> {
          boards = boardsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boards", "boards",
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
    return GameListResponse(
        games = games ?: throw Util.missingProperty("games", "games", reader),
        rulesets = rulesets ?: throw Util.missingProperty("rulesets", "rulesets", reader),
        boards = boards ?: throw Util.missingProperty("boards", "boards", reader)
    )
  }

  /**
   * Throws on null instead of writing a JSON null; wrap the adapter with nullSafe when the value
   * may be null.
   */
  override fun toJson(writer: JsonWriter, value: GameListResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("games")
    gamesAdapter.toJson(writer, value.games)
    writer.name("rulesets")
    rulesetsAdapter.toJson(writer, value.rulesets)
    writer.name("boards")
    boardsAdapter.toJson(writer, value.boards)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(GameListResponse)"
}
