/*
 * Defines a closed set of eight notification payloads, each a data class whose snake_case property
 * names match the JSON keys its Moshi adapter reads and writes. Every variant overrides the
 * abstract waiting_games property, so code holding only the base type can read that count without
 * checking the variant. Because the class is sealed, a when over it can cover all eight variants
 * without an else branch. Nullable properties may be absent or null in JSON; non-null ones are
 * required by the adapters shown.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonClass
import java.util.Date

sealed class WordfeudNotification {

    /**
     * Nullable in every variant, so a payload without this key still parses and the value stays
     * null.
     */
    abstract val waiting_games: Int?

    @JsonClass(generateAdapter = true)
    data class Move(
            val game_id: Long,
            val user_id: Long,
            val username: String,
            val avatar_updated: Date?,
            val move_type: String,
            val main_word: String?,
            val points: Int?,
            val tile_count: Int?,
            override val waiting_games: Int?
    ) : WordfeudNotification()

    /**
     * Unlike Move's main_word, message here is non-null, so a chat payload without it is rejected.
     */
    @JsonClass(generateAdapter = true)
    data class Chat(
            val game_id: Long,
            val user_id: Long,
            val username: String,
            val avatar_updated: Date?,
            val message: String,
            override val waiting_games: Int?
    ) : WordfeudNotification()

    @JsonClass(generateAdapter = true)
    data class Invitation(
            val user_id: Long,
            val username: String,
            val avatar_updated: Date?,
            override val waiting_games: Int?
    ) : WordfeudNotification()

    /**
     * your_turn is a required Boolean; a missing or null value cannot map to false.
     */
    @JsonClass(generateAdapter = true)
    data class NewGame(
            val game_id: Long,
            val user_id: Long,
            val username: String,
            val avatar_updated: Date?,
            val your_turn: Boolean,
            override val waiting_games: Int?
    ) : WordfeudNotification()

    @JsonClass(generateAdapter = true)
    data class Reminder(
            val game_id: Long,
            val user_id: Long,
            val username: String,
            val avatar_updated: Date?,
            val time_left: Int,
            override val waiting_games: Int?
    ) : WordfeudNotification()

    @JsonClass(generateAdapter = true)
    data class TimedOut(
            val game_id: Long,
            val user_id: Long,
            val username: String,
            val avatar_updated: Date?,
            override val waiting_games: Int?
    ) : WordfeudNotification()

    /**
     * The only variant where every property is nullable, user_id included, so it has no required
     * keys and no game_id.
     */
    @JsonClass(generateAdapter = true)
    data class Generic(
            val summary: String?,
            val title: String?,
            val message: String?,
            val user_id: Long?,
            override val waiting_games: Int?
    ) : WordfeudNotification()

    /**
     * fb_user_id is a String, unlike the Long user_id; both it and full_name are required.
     */
    @JsonClass(generateAdapter = true)
    data class FacebookFriendJoined(
            val user_id: Long,
            val username: String,
            val avatar_updated: Date?,
            val full_name: String,
            val fb_user_id: String,
            override val waiting_games: Int?
    ) : WordfeudNotification()

}
