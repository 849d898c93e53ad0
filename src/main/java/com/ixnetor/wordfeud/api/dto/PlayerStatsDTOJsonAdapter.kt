/*
 * Converts PlayerStatsDTO to and from a JSON object with snake_case keys, fetching one Moshi
 * adapter per value type at construction and sharing it across every field of that type. fromJson
 * walks the object once, matches each key by its index in options, and stores each value in a
 * nullable local. Only after endObject does it build the DTO, so the required fields are checked
 * once the whole object has been consumed. ruleset and board_type are the only optional keys, and
 * the other 24 must be present and non-null. toJson writes all 26 keys in the order of options.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import model.RatingHistoryDTO

class PlayerStatsDTOJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerStatsDTO>() {

    /**
     * Each name's position is the index selectName returns, and the when branches in fromJson
     * match those numbers. Inserting or reordering a name here therefore shifts every branch after
     * it; for example "rating" sits at index 5, which branch 5 reads with doubleAdapter into
     * rating.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ruleset", "board_type", "games_won", "games_tied", "games_lost", "rating",
        "games_resigned", "games_timedout", "highest_move_score", "game_for_highest_move_score",
        "highest_word_score", "highest_scoring_word", "game_for_highest_word_score", "highest_bingo_count",
        "game_for_highest_bingo_count", "bingo_count", "longest_word", "game_for_longest_word",
        "highest_game_score", "game_for_highest_game_score", "rating_history", "average_word_score",
        "average_move_score", "average_game_score", "word_count", "move_count"
    )

    /**
     * Looked up as the boxed Integer class, so a JSON null is accepted and simply leaves ruleset
     * null, unlike the required Int keys read through intAdapter.
     */
    private val rulesetAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "ruleset")

    private val boardTypeAdapter: JsonAdapter<BoardType?> =
        moshi.adapter(BoardType::class.java, emptySet(), "board_type")

    /**
     * The name passed is only the field this was first looked up for; the same instance reads and
     * writes all the required Int keys.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "games_won")

    /**
     * Reused for rating and the three average_* scores, all of which are required.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "rating")

    /**
     * Reused for the five game_for_* keys; each is required, so a JSON null for any of them
     * throws.
     */
    private val longAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.java, emptySet(), "game_for_highest_move_score")

    /**
     * Reused for highest_scoring_word and longest_word, both required and non-null.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "highest_scoring_word")

    /**
     * Built from a parameterized List<RatingHistoryDTO> type so Moshi supplies a collection
     * adapter whose elements go through RatingHistoryDTO's own adapter; a raw List class would
     * lose that element type.
     */
    private val ratingHistoryAdapter: JsonAdapter<List<RatingHistoryDTO>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            RatingHistoryDTO::class.java), emptySet(), "rating_history")

    /**
     * Reads one JSON object from the reader's current position, and keys may arrive in any order.
     * A key seen twice keeps the value read last, because each branch just reassigns its local.
     */
    override fun fromJson(reader: JsonReader): PlayerStatsDTO {
        // Every local starts null, and every required branch throws on a JSON null. A required
        // local that is still null after the loop therefore means its key never appeared.
        var ruleset: Int? = null
        var boardType: BoardType? = null
        var gamesWon: Int? = null
        var gamesTied: Int? = null
        var gamesLost: Int? = null
        var rating: Double? = null
        var gamesResigned: Int? = null
        var gamesTimedout: Int? = null
        var highestMoveScore: Int? = null
        var gameForHighestMoveScore: Long? = null
        var highestWordScore: Int? = null
        var highestScoringWord: String? = null
        var gameForHighestWordScore: Long? = null
        var highestBingoCount: Int? = null
        var gameForHighestBingoCount: Long? = null
        var bingoCount: Int? = null
        var longestWord: String? = null
        var gameForLongestWord: Long? = null
        var highestGameScore: Int? = null
        var gameForHighestGameScore: Long? = null
        var ratingHistory: List<RatingHistoryDTO>? = null
        var averageWordScore: Double? = null
        var averageMoveScore: Double? = null
        var averageGameScore: Double? = null
        var wordCount: Int? = null
        var moveCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 to 25 for a known key, or -1 for any other name.
            when (reader.selectName(options)) {
                // ruleset and board_type take whatever their adapters return, null included, with
                // no check here or when the DTO is built.
                0 -> ruleset = rulesetAdapter.fromJson(reader)
                1 -> boardType = boardTypeAdapter.fromJson(reader)
                // A JSON null for a required key stops parsing with an exception instead of
                // storing null, which would later be indistinguishable from an absent key.
                2 -> gamesWon = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("games_won", "games_won", reader)
                3 -> gamesTied = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("games_tied", "games_tied", reader)
                4 -> gamesLost = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("games_lost", "games_lost", reader)
                5 -> rating = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("rating", "rating", reader)
                6 -> gamesResigned = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("games_resigned", "games_resigned",
                        reader)
                7 -> gamesTimedout = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("games_timedout", "games_timedout",
                        reader)
                8 -> highestMoveScore = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("highest_move_score", "highest_move_score", reader)
                9 -> gameForHighestMoveScore = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("game_for_highest_move_score",
                        "game_for_highest_move_score", reader)
                10 -> highestWordScore = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("highest_word_score", "highest_word_score", reader)
                11 -> highestScoringWord = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("highest_scoring_word",
                        "highest_scoring_word", reader)
                12 -> gameForHighestWordScore = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("game_for_highest_word_score",
                        "game_for_highest_word_score", reader)
                13 -> highestBingoCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("highest_bingo_count", "highest_bingo_count", reader)
                14 -> gameForHighestBingoCount = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("game_for_highest_bingo_count",
                        "game_for_highest_bingo_count", reader)
                15 -> bingoCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bingo_count", "bingo_count", reader)
                16 -> longestWord = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("longest_word", "longest_word", reader)
                17 -> gameForLongestWord = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("game_for_longest_word",
                        "game_for_longest_word", reader)
                18 -> highestGameScore = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("highest_game_score", "highest_game_score", reader)
                19 -> gameForHighestGameScore = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("game_for_highest_game_score",
                        "game_for_highest_game_score", reader)
                // The list itself must not be null, but an empty array is accepted and yields an
                // empty list.
                20 -> ratingHistory = ratingHistoryAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("rating_history", "rating_history",
                        reader)
                21 -> averageWordScore = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("average_word_score",
                        "average_word_score", reader)
                22 -> averageMoveScore = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("average_move_score",
                        "average_move_score", reader)
                23 -> averageGameScore = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("average_game_score",
                        "average_game_score", reader)
                24 -> wordCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("word_count", "word_count", reader)
                25 -> moveCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("move_count", "move_count", reader)
                -1 -> {
                    // selectName does not consume a name it fails to match, so both the name and
                    // its value, however deeply nested, are skipped to leave the reader on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before any required-field check, so an absent key is reported only after
        // the whole object has been read.
        reader.endObject()
        // Named arguments make this order independent of the constructor's parameter order. If
        // several required keys are absent, the first one in this list is reported; for example
        // games_won is reported before rating.
        return PlayerStatsDTO(
            gamesWon = gamesWon ?: throw Util.missingProperty("games_won", "games_won", reader),
            gamesTied = gamesTied ?: throw Util.missingProperty("games_tied", "games_tied", reader),
            gamesLost = gamesLost ?: throw Util.missingProperty("games_lost", "games_lost", reader),
            rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
            gamesResigned = gamesResigned
                ?: throw Util.missingProperty("games_resigned", "games_resigned", reader),
            gamesTimedout = gamesTimedout
                ?: throw Util.missingProperty("games_timedout", "games_timedout", reader),
            highestMoveScore = highestMoveScore
                ?: throw Util.missingProperty("highest_move_score", "highest_move_score",
                    reader),
            gameForHighestMoveScore = gameForHighestMoveScore
                ?: throw Util.missingProperty("game_for_highest_move_score",
                    "game_for_highest_move_score", reader),
            highestWordScore = highestWordScore
                ?: throw Util.missingProperty("highest_word_score", "highest_word_score",
                    reader),
            highestScoringWord = highestScoringWord
                ?: throw Util.missingProperty("highest_scoring_word", "highest_scoring_word",
                    reader),
            gameForHighestWordScore = gameForHighestWordScore
                ?: throw Util.missingProperty("game_for_highest_word_score",
                    "game_for_highest_word_score", reader),
            highestBingoCount = highestBingoCount
                ?: throw Util.missingProperty("highest_bingo_count", "highest_bingo_count",
                    reader),
            gameForHighestBingoCount = gameForHighestBingoCount
                ?: throw Util.missingProperty("game_for_highest_bingo_count",
                    "game_for_highest_bingo_count", reader),
            bingoCount = bingoCount
                ?: throw Util.missingProperty("bingo_count", "bingo_count", reader),
            longestWord = longestWord
                ?: throw Util.missingProperty("longest_word", "longest_word", reader),
            gameForLongestWord = gameForLongestWord
                ?: throw Util.missingProperty("game_for_longest_word",
                    "game_for_longest_word", reader),
            highestGameScore = highestGameScore
                ?: throw Util.missingProperty("highest_game_score", "highest_game_score",
                    reader),
            gameForHighestGameScore = gameForHighestGameScore
                ?: throw Util.missingProperty("game_for_highest_game_score",
                    "game_for_highest_game_score", reader),
            ratingHistory = ratingHistory
                ?: throw Util.missingProperty("rating_history", "rating_history",
                    reader),
            averageWordScore = averageWordScore
                ?: throw Util.missingProperty("average_word_score",
                    "average_word_score", reader),
            averageMoveScore = averageMoveScore
                ?: throw Util.missingProperty("average_move_score",
                    "average_move_score", reader),
            averageGameScore = averageGameScore
                ?: throw Util.missingProperty("average_game_score",
                    "average_game_score", reader),
            wordCount = wordCount
                ?: throw Util.missingProperty("word_count", "word_count", reader),
            moveCount = moveCount
                ?: throw Util.missingProperty("move_count", "move_count", reader),
            ruleset = ruleset,
            boardType = boardType
        )
    }

    /**
     * Emits every key in options order no matter which keys were present when the object was read.
     * A null DTO is rejected outright rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: PlayerStatsDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // ruleset and board_type are written even when null. Whether that name and null pair
        // appears in the output depends on the writer's serializeNulls setting.
        writer.name("ruleset")
        rulesetAdapter.toJson(writer, value.ruleset)
        writer.name("board_type")
        boardTypeAdapter.toJson(writer, value.boardType)
        writer.name("games_won")
        intAdapter.toJson(writer, value.gamesWon)
        writer.name("games_tied")
        intAdapter.toJson(writer, value.gamesTied)
        writer.name("games_lost")
        intAdapter.toJson(writer, value.gamesLost)
        writer.name("rating")
        doubleAdapter.toJson(writer, value.rating)
        writer.name("games_resigned")
        intAdapter.toJson(writer, value.gamesResigned)
        writer.name("games_timedout")
        intAdapter.toJson(writer, value.gamesTimedout)
        writer.name("highest_move_score")
        intAdapter.toJson(writer, value.highestMoveScore)
        writer.name("game_for_highest_move_score")
        longAdapter.toJson(writer, value.gameForHighestMoveScore)
        writer.name("highest_word_score")
        intAdapter.toJson(writer, value.highestWordScore)
        writer.name("highest_scoring_word")
        stringAdapter.toJson(writer, value.highestScoringWord)
        writer.name("game_for_highest_word_score")
        longAdapter.toJson(writer, value.gameForHighestWordScore)
        writer.name("highest_bingo_count")
        intAdapter.toJson(writer, value.highestBingoCount)
        writer.name("game_for_highest_bingo_count")
        longAdapter.toJson(writer, value.gameForHighestBingoCount)
        writer.name("bingo_count")
        intAdapter.toJson(writer, value.bingoCount)
        writer.name("longest_word")
        stringAdapter.toJson(writer, value.longestWord)
        writer.name("game_for_longest_word")
        longAdapter.toJson(writer, value.gameForLongestWord)
        writer.name("highest_game_score")
        intAdapter.toJson(writer, value.highestGameScore)
        writer.name("game_for_highest_game_score")
        longAdapter.toJson(writer, value.gameForHighestGameScore)
        writer.name("rating_history")
        // Uses the same parameterized adapter as reading, so each element is written by
        // RatingHistoryDTO's adapter.
        ratingHistoryAdapter.toJson(writer, value.ratingHistory)
        writer.name("average_word_score")
        doubleAdapter.toJson(writer, value.averageWordScore)
        writer.name("average_move_score")
        doubleAdapter.toJson(writer, value.averageMoveScore)
        writer.name("average_game_score")
        doubleAdapter.toJson(writer, value.averageGameScore)
        writer.name("word_count")
        intAdapter.toJson(writer, value.wordCount)
        writer.name("move_count")
        intAdapter.toJson(writer, value.moveCount)
        writer.endObject()
    }

    /**
     * Gives the adapter a readable name when it is printed, for example in Moshi's debugging
     * output.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(PlayerStatsDTO)"
    }
}
