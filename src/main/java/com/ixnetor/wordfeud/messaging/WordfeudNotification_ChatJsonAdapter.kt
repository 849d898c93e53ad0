/*
 * Converts between JSON objects and Chat notifications. fromJson reads the keys in any order into
 * nullable locals, matching each name by its index in a fixed options table, and builds the Chat
 * only after the whole object is consumed, so a missing required key is found at the end. toJson
 * writes the six properties in a fixed order through the same delegate adapters. All four
 * delegates come from the Moshi instance passed to the constructor, so Date handling depends on
 * the Date adapter that instance provides.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class WordfeudNotification_ChatJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WordfeudNotification.Chat>() {
  /**
   * selectName returns an index into this list, and the when in fromJson branches on those
   * indices, so reordering names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("game_id", "user_id", "username",
      "avatar_updated", "message", "waiting_games")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "game_id")

  /**
   * One String adapter serves both username and message.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val dateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "avatar_updated")

  /**
   * The boxed Integer type is requested so a JSON null yields null; Moshi's adapter for primitive
   * int rejects null.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "waiting_games")

  override fun fromJson(reader: JsonReader): WordfeudNotification.Chat {
    var gameId: Long? = null
    var userId: Long? = null
    var username: String? = null
    var avatarUpdated: Date? = null
    var message: String? = null
    var waitingGames: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        // A JSON null for a required property fails here with unexpectedNull rather than being
        // treated like an absent key.
        0 -> gameId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("game_id", "game_id", reader)
        1 -> userId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("user_id", "user_id", reader)
        2 -> username = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("username", "username", reader)
        // Both null and a missing key leave avatarUpdated null; neither raises an error.
        3 -> avatarUpdated = dateAdapter.fromJson(reader)
        4 -> message = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("message", "message", reader)
        5 -> waitingGames = integerAdapter.fromJson(reader)
        -1 -> {
          // selectName returns -1 without consuming the name, so the name and then its value must
          // both be skipped to move past an unknown key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys are checked only here. For example, {"game_id":1,"user_id":2,"username":"a"}
    // reads cleanly but then fails with missingProperty for message.
    return WordfeudNotification.Chat(
        game_id = gameId ?: throw Util.missingProperty("game_id", "game_id", reader),
        user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        avatar_updated = avatarUpdated,
        message = message ?: throw Util.missingProperty("message", "message", reader),
        waiting_games = waitingGames
    )
  }

  override fun toJson(writer: JsonWriter, value_: WordfeudNotification.Chat?) {
    // Null is refused rather than written as JSON null; callers who need null output wrap the
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("game_id")
    longAdapter.toJson(writer, value_.game_id)
    writer.name("user_id")
    longAdapter.toJson(writer, value_.user_id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("avatar_updated")
    dateAdapter.toJson(writer, value_.avatar_updated)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("waiting_games")
    integerAdapter.toJson(writer, value_.waiting_games)
    writer.endObject()
  }

  /**
   * 47 is only the builder's starting capacity, not a limit on length.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("WordfeudNotification.Chat").append(')') }
}
