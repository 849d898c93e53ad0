/*
 * Converts a Move notification to and from a JSON object with nine keys. Four of them are
 * required: game_id, user_id, username and move_type. fromJson matches each key by index, stores
 * its value in a nullable local, and throws as soon as a required key carries null. After the
 * object closes it throws for any required key that never appeared, then builds the Move. Some
 * adapters are shared across keys, so changing one affects every key that uses it. toJson writes
 * all nine keys in option order.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

@Suppress("unused")
class WordfeudNotification_MoveJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WordfeudNotification.Move>() {
    /**
     * Indices run from game_id 0 to waiting_games 8; inserting a name here shifts every later
     * branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("game_id", "user_id", "username",
        "avatar_updated", "move_type", "main_word",
        "points", "tile_count", "waiting_games")

    /**
     * This adapter reads and writes both game_id and user_id.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "game_id")

    /**
     * Shared by username and move_type, both of which are required.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    private val avatarUpdatedAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
        emptySet(), "avatar_updated")

    /**
     * A separate String adapter for main_word, which is optional and may be null.
     */
    private val mainWordAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "main_word")

    /**
     * A boxed Int shared by points, tile_count and waiting_games, all of them optional.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "points")

    override fun fromJson(reader: JsonReader): WordfeudNotification.Move? {
        reader.beginObject()
        var gameId: Long? = null
        var userId: Long? = null
        var username: String? = null
        var avatarUpdated: Date? = null
        var moveType: String? = null
        var mainWord: String? = null
        var points: Int? = null
        var tileCount: Int? = null
        var waitingGames: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown key is skipped name first, then value, because selectName leaves
                    // an unmatched name unread.
                    reader.skipValue()
                }
                0 -> {
                    gameId = longAdapter.fromJson(reader)
                    if (gameId == null) {
                        // A required key that is present with a JSON null fails here, before the
                        // rest of the object is read.
                        throw Util.unexpectedNull("game_id", "game_id", reader)
                    }
                }
                1 -> {
                    userId = longAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("user_id", "user_id", reader)
                    }
                }
                2 -> {
                    username = stringAdapter.fromJson(reader)
                    if (username == null) {
                        throw Util.unexpectedNull("username", "username", reader)
                    }
                }
                3 -> avatarUpdated = avatarUpdatedAdapter.fromJson(reader)
                4 -> {
                    // move_type goes through the same adapter as username and is kept as plain
                    // text, with no check on its contents.
                    moveType = stringAdapter.fromJson(reader)
                    if (moveType == null) {
                        throw Util.unexpectedNull("move_type", "move_type", reader)
                    }
                }
                5 -> mainWord = mainWordAdapter.fromJson(reader)
                6 -> points = integerAdapter.fromJson(reader)
                // Optional counts stay null when absent or null, and a repeated key keeps its last
                // value.
                7 -> tileCount = integerAdapter.fromJson(reader)
                8 -> waitingGames = integerAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Absence checks follow endObject; {"game_id":1,"user_id":2,"username":"a"} reads to the
        // end, then fails at the move_type check.
        if (gameId == null) {
            throw Util.missingProperty("game_id", "game_id", reader)
        }
        if (userId == null) {
            throw Util.missingProperty("user_id", "user_id", reader)
        }
        if (username == null) {
            throw Util.missingProperty("username", "username", reader)
        }
        if (moveType == null) {
            throw Util.missingProperty("move_type", "move_type", reader)
        }
        // All four required locals are proven non-null by the checks above.
        return WordfeudNotification.Move(
            game_id = gameId,
            user_id = userId,
            username = username,
            avatar_updated = avatarUpdated,
            move_type = moveType,
            main_word = mainWord,
            points = points,
            tile_count = tileCount,
            waiting_games = waitingGames
        )
    }

    override fun toJson(writer: JsonWriter, value_: WordfeudNotification.Move?) {
        if (value_ == null) {
            // Writing null throws; wrap the adapter with nullSafe() to allow it.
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
        avatarUpdatedAdapter.toJson(writer, value_.avatar_updated)
        writer.name("move_type")
        stringAdapter.toJson(writer, value_.move_type)
        writer.name("main_word")
        // Null optionals are handed to the adapters; the writer's serializeNulls setting decides
        // whether those keys appear.
        mainWordAdapter.toJson(writer, value_.main_word)
        writer.name("points")
        integerAdapter.toJson(writer, value_.points)
        writer.name("tile_count")
        integerAdapter.toJson(writer, value_.tile_count)
        writer.name("waiting_games")
        integerAdapter.toJson(writer, value_.waiting_games)
        writer.endObject()
    }

    /**
     * 21 + 25 + 1 = 47, the exact label length.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("WordfeudNotification.Move")
        append(')')
    }
}
