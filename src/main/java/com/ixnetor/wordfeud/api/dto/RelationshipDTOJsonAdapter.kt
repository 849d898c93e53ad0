/*
 * Converts between RelationshipDTO objects and their JSON object form, with one JSON key per
 * property. Child adapters for each value type are fetched from the Moshi instance once, at
 * construction, and reused on every call, and the options name table fixes which index each key
 * maps to in fromJson. Reading collects each value into a nullable local and builds the DTO only
 * after the whole object has been consumed, so a missing required key is reported after parsing
 * ends. Writing emits all ten keys in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class RelationshipDTOJsonAdapter(moshi: Moshi) : JsonAdapter<RelationshipDTO>() {
  /**
   * The index order here must match the when branches in fromJson: position 0 is user_id and
   * position 9 is games_tied.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "username",
      "avatar_updated", "type", "fb_first_name", "fb_middle_name", "fb_last_name", "games_won",
      "games_lost", "games_tied")

  private val userIdAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "user_id")

  private val usernameAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "username")

  private val avatarUpdatedAdapter: JsonAdapter<Date> =
      moshi.adapter(Date::class.java, emptySet(), "avatar_updated")

  private val typeAdapter: JsonAdapter<RelationshipType> =
      moshi.adapter(RelationshipType::class.java, emptySet(), "type")

  /**
   * The three fb name fields share this adapter, and because it is typed nullable, a JSON null is
   * kept as null rather than rejected.
   */
  private val fbNameAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "fb_first_name")

  /**
   * A single adapter serves games_won, games_lost and games_tied, since all three are plain Int
   * values.
   */
  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "games_won")

  /**
   * Capacity 37 is the exact length of the result: 21 characters for the prefix, 15 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RelationshipDTO").append(')') }

  override fun fromJson(reader: JsonReader): RelationshipDTO {
    var userId: Long? = null
    var username: String? = null
    var avatarUpdated: Date? = null
    var type: RelationshipType? = null
    var fbFirstName: String? = null
    var fbMiddleName: String? = null
    var fbLastName: String? = null
    var gamesWon: Int? = null
    var gamesLost: Int? = null
    var gamesTied: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for a key not listed there; a
      // repeated key simply overwrites the value read earlier.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required field fails here at once, unlike an absent key,
          // which is only caught when the DTO is built below.
          userId = userIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id", "user_id",
              reader)
        }
        1 -> {
          username = usernameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
        }
        2 -> {
          avatarUpdated = avatarUpdatedAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "avatar_updated", "avatar_updated", reader)
        }
        3 -> {
          type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        4 -> {
          fbFirstName = fbNameAdapter.fromJson(reader)
        }
        5 -> {
          fbMiddleName = fbNameAdapter.fromJson(reader)
        }
        6 -> {
          fbLastName = fbNameAdapter.fromJson(reader)
        }
        7 -> {
          gamesWon = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games_won",
              "games_won", reader)
        }
        8 -> {
          gamesLost = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games_lost",
              "games_lost", reader)
        }
        9 -> {
          gamesTied = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games_tied",
              "games_tied", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required local that is still null means its key never appeared, so missingProperty throws,
    // while the fb name fields are simply left null when absent.
    return RelationshipDTO(
        user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        avatar_updated = avatarUpdated ?: throw Util.missingProperty("avatar_updated",
            "avatar_updated", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        fb_first_name = fbFirstName,
        fb_middle_name = fbMiddleName,
        fb_last_name = fbLastName,
        games_won = gamesWon ?: throw Util.missingProperty("games_won", "games_won", reader),
        games_lost = gamesLost ?: throw Util.missingProperty("games_lost", "games_lost", reader),
        games_tied = gamesTied ?: throw Util.missingProperty("games_tied", "games_tied", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RelationshipDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in declaration order, whatever order they arrived in when read.
    writer.beginObject()
    writer.name("user_id")
    userIdAdapter.toJson(writer, value_.user_id)
    writer.name("username")
    usernameAdapter.toJson(writer, value_.username)
    writer.name("avatar_updated")
    avatarUpdatedAdapter.toJson(writer, value_.avatar_updated)
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("fb_first_name")
    fbNameAdapter.toJson(writer, value_.fb_first_name)
    writer.name("fb_middle_name")
    fbNameAdapter.toJson(writer, value_.fb_middle_name)
    writer.name("fb_last_name")
    fbNameAdapter.toJson(writer, value_.fb_last_name)
    writer.name("games_won")
    intAdapter.toJson(writer, value_.games_won)
    writer.name("games_lost")
    intAdapter.toJson(writer, value_.games_lost)
    writer.name("games_tied")
    intAdapter.toJson(writer, value_.games_tied)
    writer.endObject()
  }
}
