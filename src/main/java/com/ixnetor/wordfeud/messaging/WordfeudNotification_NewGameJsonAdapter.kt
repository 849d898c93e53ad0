/*
 * Converts a NewGame notification to and from a JSON object. game_id, user_id, username and
 * your_turn are required; avatar_updated and waiting_games are optional. fromJson reads the keys
 * in any order, failing at once on an explicit null for a required key. Once the object is closed
 * it fails on any required key that never appeared, and only then builds the NewGame. toJson
 * writes all six keys in option order. The Moshi instance must be able to supply a Date adapter,
 * or construction fails.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

@Suppress("unused")
class WordfeudNotification_NewGameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WordfeudNotification.NewGame>() {
    /**
     * Indices run from game_id 0 to waiting_games 5 and must match the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("game_id", "user_id", "username",
        "avatar_updated", "your_turn", "waiting_games")

    /**
     * A primitive long adapter shared by game_id and user_id, both of which are required.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "game_id")

    private val usernameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    private val avatarUpdatedAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
        emptySet(), "avatar_updated")

    /**
     * A primitive boolean adapter, so your_turn must be a JSON true or false.
     */
    private val yourTurnAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "your_turn")

    /**
     * A boxed Int, so waiting_games may be null or missing.
     */
    private val waitingGamesAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "waiting_games")

    override fun fromJson(reader: JsonReader): WordfeudNotification.NewGame? {
        reader.beginObject()
        var gameId: Long? = null
        var userId: Long? = null
        var username: String? = null
        var avatarUpdated: Date? = null
        var yourTurn: Boolean? = null
        var waitingGames: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Placing the -1 branch first changes nothing; only the index values matter.
                    // The unmatched name is skipped before its value.
                    reader.skipValue()
                }
                0 -> {
                    gameId = longAdapter.fromJson(reader)
                    if (gameId == null) {
                        // An explicit null stops the read here with the key and reader path in the
                        // error.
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
                    username = usernameAdapter.fromJson(reader)
                    if (username == null) {
                        throw Util.unexpectedNull("username", "username", reader)
                    }
                }
                3 -> avatarUpdated = avatarUpdatedAdapter.fromJson(reader)
                4 -> {
                    yourTurn = yourTurnAdapter.fromJson(reader)
                    // your_turn is checked the same way as the ids; there is no fallback value.
                    if (yourTurn == null) {
                        throw Util.unexpectedNull("your_turn", "your_turn", reader)
                    }
                }
                5 -> waitingGames = waitingGamesAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // These checks cover keys that never appeared, which only shows up after endObject.
        if (gameId == null) {
            throw Util.missingProperty("game_id", "game_id", reader)
        }
        if (userId == null) {
            throw Util.missingProperty("user_id", "user_id", reader)
        }
        if (username == null) {
            throw Util.missingProperty("username", "username", reader)
        }
        // A missing flag is not read as false: {"game_id":1,"user_id":2,"username":"a"} fails
        // here.
        if (yourTurn == null) {
            throw Util.missingProperty("your_turn", "your_turn", reader)
        }
        // All four required locals are non-null here, so smart casts satisfy the non-null
        // parameters.
        return WordfeudNotification.NewGame(
            game_id = gameId,
            user_id = userId,
            username = username,
            avatar_updated = avatarUpdated,
            your_turn = yourTurn,
            waiting_games = waitingGames
        )
    }

    override fun toJson(writer: JsonWriter, value_: WordfeudNotification.NewGame?) {
        if (value_ == null) {
            // Writing null throws instead of emitting a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("game_id")
        longAdapter.toJson(writer, value_.game_id)
        writer.name("user_id")
        longAdapter.toJson(writer, value_.user_id)
        writer.name("username")
        usernameAdapter.toJson(writer, value_.username)
        writer.name("avatar_updated")
        avatarUpdatedAdapter.toJson(writer, value_.avatar_updated)
        writer.name("your_turn")
        // your_turn is always written as a boolean, since the field read here is non-null.
        yourTurnAdapter.toJson(writer, value_.your_turn)
        writer.name("waiting_games")
        waitingGamesAdapter.toJson(writer, value_.waiting_games)
        writer.endObject()
    }

    /**
     * 21 + 28 + 1 = 50, the exact label length.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("WordfeudNotification.NewGame")
        append(')')
    }
}
