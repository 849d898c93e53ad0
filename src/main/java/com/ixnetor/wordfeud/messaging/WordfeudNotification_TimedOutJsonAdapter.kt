/*
 * Converts a TimedOut notification to and from a JSON object. game_id, user_id and username are
 * required, and avatar_updated and waiting_games are optional. fromJson reads the keys in any
 * order, throwing at once on an explicit null for a required key. After the object closes it
 * throws for any required key that never appeared, then builds the TimedOut. toJson writes all
 * five keys in option order. The Moshi instance must provide a Date adapter for construction to
 * succeed.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

@Suppress("unused")
class WordfeudNotification_TimedOutJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WordfeudNotification.TimedOut>() {
    /**
     * Indices run from game_id 0 to waiting_games 4 and must line up with the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("game_id", "user_id", "username",
        "avatar_updated", "waiting_games")

    /**
     * This adapter reads and writes both game_id and user_id.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "game_id")

    /**
     * A non-null String type, with null rejection done by the check in fromJson.
     */
    private val usernameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    /**
     * avatar_updated has no check in fromJson, so null or absent both leave it null.
     */
    private val avatarUpdatedAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
        emptySet(), "avatar_updated")

    /**
     * A boxed Int, so waiting_games may be null or missing.
     */
    private val waitingGamesAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "waiting_games")

    override fun fromJson(reader: JsonReader): WordfeudNotification.TimedOut? {
        reader.beginObject()
        var gameId: Long? = null
        var userId: Long? = null
        var username: String? = null
        var avatarUpdated: Date? = null
        var waitingGames: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown name is skipped before its value, because selectName leaves it
                    // unread.
                    reader.skipValue()
                }
                0 -> {
                    gameId = longAdapter.fromJson(reader)
                    if (gameId == null) {
                        // Fails at once on a JSON null, reporting the key and the reader path.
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
                        // Applies the same null rejection to username as to the ids.
                        throw Util.unexpectedNull("username", "username", reader)
                    }
                }
                3 -> avatarUpdated = avatarUpdatedAdapter.fromJson(reader)
                // A repeated key overwrites the earlier value.
                4 -> waitingGames = waitingGamesAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // These checks follow endObject; {"game_id":1,"user_id":2} reads fully, then fails at the
        // username check.
        if (gameId == null) {
            throw Util.missingProperty("game_id", "game_id", reader)
        }
        if (userId == null) {
            throw Util.missingProperty("user_id", "user_id", reader)
        }
        if (username == null) {
            throw Util.missingProperty("username", "username", reader)
        }
        // Smart casts carry the three checked locals in as non-null arguments.
        return WordfeudNotification.TimedOut(
            game_id = gameId,
            user_id = userId,
            username = username,
            avatar_updated = avatarUpdated,
            waiting_games = waitingGames
        )
    }

    override fun toJson(writer: JsonWriter, value_: WordfeudNotification.TimedOut?) {
        if (value_ == null) {
            // Writing null throws instead of emitting a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("game_id")
        // The same primitive long adapter writes both ids.
        longAdapter.toJson(writer, value_.game_id)
        writer.name("user_id")
        longAdapter.toJson(writer, value_.user_id)
        writer.name("username")
        usernameAdapter.toJson(writer, value_.username)
        writer.name("avatar_updated")
        avatarUpdatedAdapter.toJson(writer, value_.avatar_updated)
        writer.name("waiting_games")
        waitingGamesAdapter.toJson(writer, value_.waiting_games)
        writer.endObject()
    }

    /**
     * 21 + 29 + 1 = 51, the exact label length.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("WordfeudNotification.TimedOut")
        append(')')
    }
}
