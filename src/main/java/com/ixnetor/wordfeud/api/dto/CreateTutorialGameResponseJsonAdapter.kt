/*
 * Converts a CreateTutorialGameResponse to and from a JSON object with three nested values,
 * "game", "ruleset" and "board". Each nested value is delegated to the adapter Moshi supplies for
 * its DTO type, fetched once at construction and reused on every call. fromJson gathers fields in
 * any order, skips unknown keys, and requires all three to be present and non-null; toJson writes
 * them in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateTutorialGameResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateTutorialGameResponse>() {

  /**
   * Option positions must match the when branches in fromJson: index 0 is game, 1 is ruleset, 2 is
   * board.
   */
  private val options: Options = Options.of("game", "ruleset", "board")

  private val gameAdapter: JsonAdapter<GameDTO> = moshi.adapter<GameDTO>(
      GameDTO::class.java,
      emptySet(),
      "game"
  )
  private val rulesetAdapter: JsonAdapter<RulesetDTO> = moshi.adapter<RulesetDTO>(
      RulesetDTO::class.java,
      emptySet(),
      "ruleset"
  )
  private val boardAdapter: JsonAdapter<BoardDTO> = moshi.adapter<BoardDTO>(
      BoardDTO::class.java,
      emptySet(),
      "board"
  )

  override fun fromJson(reader: JsonReader): CreateTutorialGameResponse {
    reader.beginObject()

    var game: GameDTO? = null
    var ruleset: RulesetDTO? = null
    var board: BoardDTO? = null

    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options, so an extra key such as "version" is
      // skipped together with its whole value.
      when (reader.selectName(options)) {
        0 -> game = gameAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("game", "game", reader)

        1 -> ruleset = rulesetAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("ruleset", "ruleset", reader)

        2 -> board = boardAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("board", "board", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Missing fields are checked in declaration order, so an object lacking both game and board
    // reports game.
    @Suppress("UNCHECKED_CAST") return CreateTutorialGameResponse(
        game = game ?: throw Util.missingProperty("game", "game", reader),
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
        board = board ?: throw Util.missingProperty("board", "board", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateTutorialGameResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()

    writer.name("game")
    gameAdapter.toJson(writer, value_.game)

    writer.name("ruleset")
    rulesetAdapter.toJson(writer, value_.ruleset)

    writer.name("board")
    boardAdapter.toJson(writer, value_.board)

    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CreateTutorialGameResponse)"
}
