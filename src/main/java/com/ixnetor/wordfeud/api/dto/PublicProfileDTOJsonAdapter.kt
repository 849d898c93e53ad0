/*
 * Converts PublicProfileDTO to and from a JSON object with six required keys, reading each into a
 * nullable local and building the DTO once the object ends. Unknown keys are skipped, an explicit
 * null throws at once, and an absent key throws after endObject. toJson writes the six keys in the
 * same order as options.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class PublicProfileDTOJsonAdapter(moshi: Moshi) : JsonAdapter<PublicProfileDTO>() {
    private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    /**
     * Moshi has no built-in Date adapter, so the Moshi passed in must already have one registered,
     * or this lookup fails when the adapter is constructed.
     */
    private val createdAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "created")
    /**
     * Shared by the four Int counters; games_count only names the field of the first lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "games_count")

    override fun fromJson(reader: JsonReader): PublicProfileDTO {
        var id: Long? = null
        var created: Date? = null
        var gamesCount: Int? = null
        var gamesWon: Int? = null
        var gamesLost: Int? = null
        var gamesTied: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // options is declared at the bottom of the class, but it is initialized during
            // construction, before fromJson can ever run.
            when (reader.selectName(options)) {
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> created = createdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created", reader)
                2 -> gamesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games_count", "games_count", reader)
                3 -> gamesWon = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games_won", "games_won", reader)
                4 -> gamesLost = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games_lost", "games_lost", reader)
                5 -> gamesTied = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games_tied", "games_tied", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The arguments are positional, so their order must match PublicProfileDTO's constructor:
        // id, created, games_count, games_won, games_lost, games_tied.
        return PublicProfileDTO(
            id ?: throw Util.missingProperty("id", "id", reader),
            created ?: throw Util.missingProperty("created", "created", reader),
            gamesCount ?: throw Util.missingProperty("games_count", "games_count", reader),
            gamesWon ?: throw Util.missingProperty("games_won", "games_won", reader),
            gamesLost ?: throw Util.missingProperty("games_lost", "games_lost", reader),
            gamesTied ?: throw Util.missingProperty("games_tied", "games_tied", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PublicProfileDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("created")
        createdAdapter.toJson(writer, value.created)
        writer.name("games_count")
        intAdapter.toJson(writer, value.games_count)
        writer.name("games_won")
        intAdapter.toJson(writer, value.games_won)
        writer.name("games_lost")
        intAdapter.toJson(writer, value.games_lost)
        writer.name("games_tied")
        intAdapter.toJson(writer, value.games_tied)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PublicProfileDTO)"
    }

    /**
     * Indexes 0 to 5 here are the numbers the when branches in fromJson match on, so moving a name
     * would put values into the wrong field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "created", "games_count", "games_won", "games_lost", "games_tied")
}
