/*
 * Decodes and encodes FacebookUserStatsDTO as a JSON object whose five keys are all required.
 * fromJson matches each key to an index in options, reads it with the typed adapter for that field
 * into a nullable local, and only after endObject checks that every local was set. toJson writes
 * the keys back in a fixed order using the same adapters.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FacebookUserStatsDTOJsonAdapter(moshi: Moshi) : JsonAdapter<FacebookUserStatsDTO>()
        {
    /**
     * Indices 0 to 4 in this list are the branch numbers in fromJson, so reordering names here
     * must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "user_id", "fb_user_id", "games_won", "games_lost", "games_tied")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "user_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            setOf(FacebookUserId()), "fb_user_id")

    /**
     * One Int adapter serves all three game counters.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "games_won")

    override fun fromJson(reader: JsonReader): FacebookUserStatsDTO? {
        reader.beginObject()
        var userId: Long? = null
        var gamesWon: Int? = null
        var gamesLost: Int? = null
        var gamesTied: Int? = null
        var fbUserId: String? = null
        // If a key repeats, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any field throws at once via unexpectedNull, before
                // the rest of the object is read.
                0 -> userId = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("user_id", "user_id", reader)
                1 -> fbUserId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("fb_user_id", "fb_user_id", reader)
                2 -> gamesWon = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("games_won", "games_won", reader)
                3 -> gamesLost = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("games_lost", "games_lost", reader)
                4 -> gamesTied = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("games_tied", "games_tied", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws via missingProperty; for
        // example, an object lacking games_tied fails even if the other four parsed.
        return FacebookUserStatsDTO(
                user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader),
                fb_user_id = fbUserId ?: throw Util.missingProperty("fb_user_id", "fb_user_id",
                        reader),
                games_won = gamesWon ?: throw Util.missingProperty("games_won", "games_won",
                        reader),
                games_lost = gamesLost ?: throw Util.missingProperty("games_lost", "games_lost",
                        reader),
                games_tied = gamesTied ?: throw Util.missingProperty("games_tied", "games_tied",
                        reader))
    }

    override fun toJson(writer: JsonWriter, value: FacebookUserStatsDTO?) {
        // Nulls are rejected here; callers must wrap the adapter with nullSafe to write them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        longAdapter.toJson(writer, value.user_id)
        writer.name("fb_user_id")
        stringAdapter.toJson(writer, value.fb_user_id)
        writer.name("games_won")
        intAdapter.toJson(writer, value.games_won)
        writer.name("games_lost")
        intAdapter.toJson(writer, value.games_lost)
        writer.name("games_tied")
        intAdapter.toJson(writer, value.games_tied)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FacebookUserStatsDTO)"
}
