/*
 * Converts a Generic notification to and from a JSON object with five keys, none of them required.
 * fromJson walks the object key by key and matches each name against a fixed option list. It keeps
 * the last value seen for each key and builds the result only after the object closes. An empty
 * object therefore yields a Generic with every field null. toJson writes the five keys back in the
 * same fixed order.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class WordfeudNotification_GenericJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WordfeudNotification.Generic>() {
    /**
     * The index of each name here must match its branch in fromJson; "title" selects index 1, for
     * example.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("summary", "title", "message", "user_id",
        "waiting_games")

    /**
     * One String adapter serves summary, title and message; the name only labels the error if
     * Moshi has no adapter to give.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "summary")

    /**
     * Boxed types rather than primitives, so a JSON null reads back as null instead of failing.
     */
    private val userIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(),
        "user_id")

    private val waitingGamesAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "waiting_games")

    override fun fromJson(reader: JsonReader): WordfeudNotification.Generic? {
        reader.beginObject()
        var summary: String? = null
        var title: String? = null
        var message: String? = null
        var userId: Long? = null
        var waitingGames: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that repeats just overwrites the earlier value.
                0 -> summary = stringAdapter.fromJson(reader)
                1 -> title = stringAdapter.fromJson(reader)
                2 -> message = stringAdapter.fromJson(reader)
                3 -> userId = userIdAdapter.fromJson(reader)
                4 -> waitingGames = waitingGamesAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName must run first;
                    // skipValue then drops the whole value, nested objects included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WordfeudNotification.Generic(
            summary = summary,
            title = title,
            message = message,
            user_id = userId,
            waiting_games = waitingGames
        )
    }

    override fun toJson(writer: JsonWriter, value_: WordfeudNotification.Generic?) {
        if (value_ == null) {
            // Null input throws; callers that must handle null wrap the adapter with nullSafe(),
            // as the message says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("summary")
        // Null fields are handed to the value adapters; the writer's serializeNulls setting
        // decides whether those keys appear.
        stringAdapter.toJson(writer, value_.summary)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("user_id")
        userIdAdapter.toJson(writer, value_.user_id)
        writer.name("waiting_games")
        waitingGamesAdapter.toJson(writer, value_.waiting_games)
        writer.endObject()
    }

    /**
     * The capacity 50 is the exact label length: 21 characters of prefix, 28 of type name and 1
     * closing parenthesis.
     */
    override fun toString(): String = buildString(50) {
            append("GeneratedJsonAdapter(").append("WordfeudNotification.Generic")
            append(')')
        }
}
