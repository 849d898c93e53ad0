/*
 * Converts between a JSON game object and GameDTO using Moshi's streaming reader and writer. The
 * field adapters are fetched once from the supplied Moshi at construction and reused by every
 * call. Reading walks the object's keys and matches each one against a fixed name table by index.
 * Each decoded value waits in a local until the object closes, and only then is GameDTO built, so
 * keys may arrive in any order. Writing emits every field in one fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

class GameDTOJsonAdapter(moshi: Moshi) : JsonAdapter<GameDTO>() {
  /**
   * Positions in this table are the indices selectName returns, so the numbered when branches in
   * fromJson depend on this exact order; inserting a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "board", "ruleset",
      "move_count", "is_running", "end_game", "created", "updated", "current_player", "last_move",
      "players", "chat_count", "seen_finished", "read_chat_count", "tiles", "bag_count",
      "pass_count", "rating", "rating_delta", "is_tutorial")

  private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * One non-null Int adapter is shared by every required Int field, even though it is looked up
   * under the name board.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "board")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "is_running")

  private val endGameAdapter: JsonAdapter<EndGame> = moshi.adapter(EndGame::class.java, emptySet(), "end_game")

  /**
   * Moshi has no built-in java.util.Date adapter, so the Moshi passed in must already have one
   * registered or this lookup fails; created and updated both use it.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "created")

  private val lastMoveAdapter: JsonAdapter<LastMoveDTO> = moshi.adapter(LastMoveDTO::class.java,
      emptySet(), "last_move")

  private val playersAdapter: JsonAdapter<List<PlayerDTO>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, PlayerDTO::class.java), emptySet(), "players")

  private val tilesAdapter: JsonAdapter<List<BoardTileDTO>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, BoardTileDTO::class.java), emptySet(), "tiles")

  /**
   * Looked up with the boxed Integer type so it can return null; it serves both rating and
   * rating_delta, which may be null or absent.
   */
  private val ratingAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "rating")

  private val tutorialAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "is_tutorial")

  /**
   * Required fields fail in two ways: an explicit JSON null throws unexpectedNull at that key,
   * while a key never seen throws missingProperty after the object closes. If a key repeats, the
   * later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): GameDTO {
    // Each local starts as null to mean not yet seen, and the final checks in the constructor call
    // rely on that.
    var id: Long? = null
    var board: Int? = null
    var ruleset: Int? = null
    var moveCount: Int? = null
    var isRunning: Boolean? = null
    var endGame: EndGame? = null
    var created: Date? = null
    var updated: Date? = null
    var currentPlayer: Int? = null
    var lastMove: LastMoveDTO? = null
    var players: List<PlayerDTO>? = null
    var chatCount: Int? = null
    var seenFinished: Boolean? = null
    var readChatCount: Int? = null
    var tiles: List<BoardTileDTO>? = null
    var bagCount: Int? = null
    var passCount: Int? = null
    var rating: Int? = null
    var ratingDelta: Int? = null
    var isTutorial: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // For example, {"id":null} throws here naming id, whereas an object with no id key at
          // all reaches the missingProperty check after endObject instead.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          board = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board", "board",
              reader)
        }
        2 -> {
          ruleset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset", "ruleset",
              reader)
        }
        3 -> {
          moveCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("move_count",
              "move_count", reader)
        }
        4 -> {
          isRunning = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_running",
              "is_running", reader)
        }
        5 -> {
          endGame = endGameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end_game",
              "end_game", reader)
        }
        6 -> {
          created = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created",
              reader)
        }
        7 -> {
          updated = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updated", "updated",
              reader)
        }
        8 -> {
          currentPlayer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("current_player",
              "current_player", reader)
        }
        9 -> {
          // last_move has no null check, so a JSON null and an absent key both leave lastMove
          // null, and GameDTO receives null.
          lastMove = lastMoveAdapter.fromJson(reader)
        }
        10 -> {
          players = playersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("players",
              "players", reader)
        }
        11 -> {
          chatCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chat_count",
              "chat_count", reader)
        }
        12 -> {
          seenFinished = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seen_finished",
              "seen_finished", reader)
        }
        13 -> {
          readChatCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read_chat_count",
              "read_chat_count", reader)
        }
        14 -> {
          tiles = tilesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tiles", "tiles",
              reader)
        }
        15 -> {
          bagCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bag_count",
              "bag_count", reader)
        }
        16 -> {
          passCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pass_count",
              "pass_count", reader)
        }
        17 -> {
          // rating, rating_delta and is_tutorial are optional in the same way as last_move: null
          // or missing simply stays null.
          rating = ratingAdapter.fromJson(reader)
        }
        18 -> {
          ratingDelta = ratingAdapter.fromJson(reader)
        }
        19 -> {
          isTutorial = tutorialAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be skipped to leave the reader at the next key;
          // leaving the value unread would break the next selectName call.
          reader.skipValue()
        }
      }
    }
    // The object must be closed before the result is built, so that the reader sits past this
    // object when the caller continues.
    reader.endObject()
    // Any required local still null here was never present in the JSON; the first such field in
    // this argument order is the one reported.
    return GameDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        board = board ?: throw Util.missingProperty("board", "board", reader),
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
        move_count = moveCount ?: throw Util.missingProperty("move_count", "move_count", reader),
        is_running = isRunning ?: throw Util.missingProperty("is_running", "is_running", reader),
        end_game = endGame ?: throw Util.missingProperty("end_game", "end_game", reader),
        created = created ?: throw Util.missingProperty("created", "created", reader),
        updated = updated ?: throw Util.missingProperty("updated", "updated", reader),
        current_player = currentPlayer ?: throw Util.missingProperty("current_player",
            "current_player", reader),
        last_move = lastMove,
        players = players ?: throw Util.missingProperty("players", "players", reader),
        chat_count = chatCount ?: throw Util.missingProperty("chat_count", "chat_count", reader),
        seen_finished = seenFinished ?: throw Util.missingProperty("seen_finished", "seen_finished",
            reader),
        read_chat_count = readChatCount ?: throw Util.missingProperty("read_chat_count",
            "read_chat_count", reader),
        tiles = tiles ?: throw Util.missingProperty("tiles", "tiles", reader),
        bag_count = bagCount ?: throw Util.missingProperty("bag_count", "bag_count", reader),
        pass_count = passCount ?: throw Util.missingProperty("pass_count", "pass_count", reader),
        rating = rating,
        rating_delta = ratingDelta,
        is_tutorial = isTutorial
    )
  }

  /**
   * Null input is rejected, so callers that need nullable values must wrap the adapter with
   * nullSafe. Every property is written, the nullable ones included, in the same order as the
   * options table.
   */
  override fun toJson(writer: JsonWriter, value: GameDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("board")
    intAdapter.toJson(writer, value.board)
    writer.name("ruleset")
    intAdapter.toJson(writer, value.ruleset)
    writer.name("move_count")
    intAdapter.toJson(writer, value.move_count)
    writer.name("is_running")
    booleanAdapter.toJson(writer, value.is_running)
    writer.name("end_game")
    endGameAdapter.toJson(writer, value.end_game)
    writer.name("created")
    dateAdapter.toJson(writer, value.created)
    writer.name("updated")
    dateAdapter.toJson(writer, value.updated)
    writer.name("current_player")
    intAdapter.toJson(writer, value.current_player)
    writer.name("last_move")
    lastMoveAdapter.toJson(writer, value.last_move)
    writer.name("players")
    playersAdapter.toJson(writer, value.players)
    writer.name("chat_count")
    intAdapter.toJson(writer, value.chat_count)
    writer.name("seen_finished")
    booleanAdapter.toJson(writer, value.seen_finished)
    writer.name("read_chat_count")
    intAdapter.toJson(writer, value.read_chat_count)
    writer.name("tiles")
    tilesAdapter.toJson(writer, value.tiles)
    writer.name("bag_count")
    intAdapter.toJson(writer, value.bag_count)
    writer.name("pass_count")
    intAdapter.toJson(writer, value.pass_count)
    writer.name("rating")
    // rating and rating_delta share the boxed Int adapter, matching how fromJson reads them.
    ratingAdapter.toJson(writer, value.rating)
    writer.name("rating_delta")
    ratingAdapter.toJson(writer, value.rating_delta)
    writer.name("is_tutorial")
    tutorialAdapter.toJson(writer, value.is_tutorial)
    writer.endObject()
  }

  /**
   * This fixed label is returned whenever the adapter itself is printed.
   */
  override fun toString(): String = "GeneratedJsonAdapter(GameDTO)"
}
