/*
 * Converts between JSON objects and FacebookFriendJoined notifications. fromJson loops over the
 * object's keys, routes each by its options index into a nullable local, skips unknown keys, and
 * after endObject requires user_id, username, full_name and fb_user_id, while avatar_updated and
 * waiting_games may stay null. toJson reverses this, writing the six keys in the options order
 * through the same delegates. Those delegates are obtained once from the Moshi passed in and
 * reused for every call.
 */
package com.ixnetor.wordfeud.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class WordfeudNotification_FacebookFriendJoinedJsonAdapter(
  moshi: Moshi
) : JsonAdapter<WordfeudNotification.FacebookFriendJoined>() {
  /**
   * The when in fromJson depends on these positions: user_id is 0 and waiting_games is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "username",
      "avatar_updated", "full_name", "fb_user_id", "waiting_games")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "user_id")

  /**
   * Shared by username, full_name and fb_user_id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val dateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "avatar_updated")

  /**
   * Boxed Integer, so a null waiting_games in JSON is accepted and kept as null.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "waiting_games")

  override fun fromJson(reader: JsonReader): WordfeudNotification.FacebookFriendJoined {
    var userId: Long? = null
    var username: String? = null
    var avatarUpdated: Date? = null
    var fullName: String? = null
    var fbUserId: String? = null
    var waitingGames: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys fall through to -1, and a repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> userId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("user_id", "user_id", reader)
        1 -> username = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("username", "username", reader)
        // avatar_updated is optional: a null value or a missing key both give null.
        2 -> avatarUpdated = dateAdapter.fromJson(reader)
        3 -> fullName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("full_name", "full_name", reader)
        // Moshi's nextString also accepts a JSON number, so fb_user_id 12345 is read as the string
        // "12345"; only a JSON null is refused here.
        4 -> fbUserId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("fb_user_id", "fb_user_id", reader)
        5 -> waitingGames = integerAdapter.fromJson(reader)
        -1 -> {
          // The unmatched name is still pending after selectName, so it is skipped before its
          // value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A payload that omits full_name passes the loop and fails here with missingProperty, which
    // names the JSON key.
    return WordfeudNotification.FacebookFriendJoined(
        user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        avatar_updated = avatarUpdated,
        full_name = fullName ?: throw Util.missingProperty("full_name", "full_name", reader),
        fb_user_id = fbUserId ?: throw Util.missingProperty("fb_user_id", "fb_user_id", reader),
        waiting_games = waitingGames
    )
  }

  override fun toJson(writer: JsonWriter, value_: WordfeudNotification.FacebookFriendJoined?) {
    // A null value is refused instead of being written as JSON null; wrap the adapter with
    // nullSafe() to allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    longAdapter.toJson(writer, value_.user_id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("avatar_updated")
    dateAdapter.toJson(writer, value_.avatar_updated)
    writer.name("full_name")
    stringAdapter.toJson(writer, value_.full_name)
    writer.name("fb_user_id")
    stringAdapter.toJson(writer, value_.fb_user_id)
    writer.name("waiting_games")
    integerAdapter.toJson(writer, value_.waiting_games)
    writer.endObject()
  }

  /**
   * 63 only sizes the builder at the start; the string may be any length.
   */
  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("WordfeudNotification.FacebookFriendJoined")
      .append(')') }
}
