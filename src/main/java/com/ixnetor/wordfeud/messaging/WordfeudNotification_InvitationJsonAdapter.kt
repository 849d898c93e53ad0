/*
 * Converts an Invitation notification to and from JSON. user_id and username are required, while
 * avatar_updated and waiting_games may be absent or null. fromJson reads the keys in any order
 * into nullable locals and rejects an explicit null for a required key at once. After the closing
 * brace it rejects any required key that never appeared, and only then builds the Invitation. The
 * Moshi passed in must supply a Date adapter, since Moshi has none built in and the lookup fails
 * without one.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

@Suppress("unused")
class WordfeudNotification_InvitationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WordfeudNotification.Invitation>() {
    /**
     * Index order drives the branches in fromJson: user_id 0, username 1, avatar_updated 2,
     * waiting_games 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user_id", "username",
        "avatar_updated", "waiting_games")

    /**
     * A primitive long adapter, so a JSON null for user_id is an error rather than a value.
     */
    private val userIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "user_id")

    private val usernameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    private val avatarUpdatedAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
        emptySet(), "avatar_updated")

    /**
     * A boxed Int, so waiting_games may be null or missing.
     */
    private val waitingGamesAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "waiting_games")

    override fun fromJson(reader: JsonReader): WordfeudNotification.Invitation? {
        reader.beginObject()
        var userId: Long? = null
        var username: String? = null
        var avatarUpdated: Date? = null
        var waitingGames: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userId = userIdAdapter.fromJson(reader)
                    // Throws a JsonDataException that names the key and the reader path when the
                    // value is an explicit null.
                    if (userId == null) {
                        throw Util.unexpectedNull("user_id", "user_id", reader)
                    }
                }
                1 -> {
                    username = usernameAdapter.fromJson(reader)
                    if (username == null) {
                        throw Util.unexpectedNull("username", "username", reader)
                    }
                }
                2 -> avatarUpdated = avatarUpdatedAdapter.fromJson(reader)
                3 -> waitingGames = waitingGamesAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This check runs after endObject, so it catches keys that were absent rather than null;
        // {"username":"a"} fails here on user_id.
        if (userId == null) {
            throw Util.missingProperty("user_id", "user_id", reader)
        }
        if (username == null) {
            throw Util.missingProperty("username", "username", reader)
        }
        // Both required values are proven non-null by now, so smart casts pass them as non-null
        // arguments.
        return WordfeudNotification.Invitation(
            user_id = userId,
            username = username,
            avatar_updated = avatarUpdated,
            waiting_games = waitingGames
        )
    }

    override fun toJson(writer: JsonWriter, value_: WordfeudNotification.Invitation?) {
        if (value_ == null) {
            // Writing null throws instead of emitting a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        userIdAdapter.toJson(writer, value_.user_id)
        writer.name("username")
        usernameAdapter.toJson(writer, value_.username)
        writer.name("avatar_updated")
        avatarUpdatedAdapter.toJson(writer, value_.avatar_updated)
        writer.name("waiting_games")
        waitingGamesAdapter.toJson(writer, value_.waiting_games)
        writer.endObject()
    }

    /**
     * 21 + 31 + 1 = 53 characters, the exact label length.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("WordfeudNotification.Invitation")
        append(')')
    }
}
