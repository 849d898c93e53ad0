/*
 * Converts a Reminder notification to and from a JSON object. game_id, user_id, username and
 * time_left are required; avatar_updated and waiting_games are optional. fromJson matches keys by
 * index into nullable locals and throws on an explicit null for a required key. After the object
 * closes it throws on any required key that is absent, then builds the Reminder. toJson writes all
 * six keys in option order. The Moshi instance needs a Date adapter, since Moshi provides none by
 * default.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

@Suppress("unused")
class WordfeudNotification_ReminderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WordfeudNotification.Reminder>() {
    /**
     * Indices run from game_id 0 to waiting_games 5, and the branches in fromJson depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("game_id", "user_id", "username",
        "avatar_updated", "time_left", "waiting_games")

    /**
     * A primitive long adapter shared by game_id and user_id.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "game_id")

    private val usernameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    /**
     * Reads avatar_updated, which has no null or presence check in fromJson and so stays optional.
     */
    private val avatarUpdatedAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "avatar_updated")

    /**
     * A primitive int adapter, so time_left must be a JSON number.
     */
    private val timeLeftAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "time_left")

    /**
     * A boxed Int, so waiting_games may be null or missing.
     */
    private val waitingGamesAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "waiting_games")

    override fun fromJson(reader: JsonReader): WordfeudNotification.Reminder? {
        reader.beginObject()
        var gameId: Long? = null
        var userId: Long? = null
        var username: String? = null
        var avatarUpdated: Date? = null
        var timeLeft: Int? = null
        var waitingGames: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName returns -1 without consuming the name, so the name is skipped
                    // before its value.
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
                        throw Util.unexpectedNull("username", "username", reader)
                    }
                }
                // A missing or null avatar_updated leaves the local null without error.
                3 -> avatarUpdated = avatarUpdatedAdapter.fromJson(reader)
                4 -> {
                    timeLeft = timeLeftAdapter.fromJson(reader)
                    // time_left gets the same null rejection as the other required keys.
                    if (timeLeft == null) {
                        throw Util.unexpectedNull("time_left", "time_left", reader)
                    }
                }
                5 -> waitingGames = waitingGamesAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Presence checks come after endObject so that every key has had its chance to appear.
        if (gameId == null) {
            throw Util.missingProperty("game_id", "game_id", reader)
        }
        if (userId == null) {
            throw Util.missingProperty("user_id", "user_id", reader)
        }
        if (username == null) {
            throw Util.missingProperty("username", "username", reader)
        }
        // Only absence or null fails: {"game_id":1,"user_id":2,"username":"a","time_left":0}
        // passes, since 0 is a value.
        if (timeLeft == null) {
            throw Util.missingProperty("time_left", "time_left", reader)
        }
        // Smart casts carry the four checked locals in as non-null arguments.
        return WordfeudNotification.Reminder(
            game_id = gameId,
            user_id = userId,
            username = username,
            avatar_updated = avatarUpdated,
            time_left = timeLeft,
            waiting_games = waitingGames
        )
    }

    override fun toJson(writer: JsonWriter, value_: WordfeudNotification.Reminder?) {
        if (value_ == null) {
            // Writing null throws; callers wrap the adapter with nullSafe() to allow it.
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
        writer.name("time_left")
        // time_left is written from a non-null field, so it always comes out as a number.
        timeLeftAdapter.toJson(writer, value_.time_left)
        writer.name("waiting_games")
        waitingGamesAdapter.toJson(writer, value_.waiting_games)
        writer.endObject()
    }

    /**
     * 21 + 29 + 1 = 51, the exact label length.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("WordfeudNotification.Reminder")
        append(')')
    }
}
