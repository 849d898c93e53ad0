/*
 * Converts PlayerDTO to and from a JSON object with ten keys. It uses one Moshi adapter per value
 * type, built once and shared between fields of the same type. fromJson gathers values into
 * nullable locals as keys arrive in any order and skips unknown keys. It then checks the six
 * required fields and constructs the DTO. toJson writes all ten fields in declaration order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.util.Date

class PlayerDTOJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerDTO>() {

  /**
   * The position in this list is the selectName result, from 0 for id through 9 for fb_last_name,
   * so reordering it means changing the when branches in fromJson to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "score", "position", "is_local",
      "avatar_updated", "rack", "fb_first_name", "fb_middle_name", "fb_last_name")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")

  /**
   * Shared by score and position, since both are Int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "score")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(),
      "is_local")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "avatar_updated")

  private val stringListAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "rack")

  /**
   * Shared by the three fb_ name fields, and unlike stringAdapter its null results are stored as
   * they are.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "fb_first_name")

  /**
   * 31 is the exact length of GeneratedJsonAdapter(PlayerDTO), counted as 21 + 9 + 1 characters.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("PlayerDTO").append(')') }

  override fun fromJson(reader: JsonReader): PlayerDTO {
    var id: Long? = null
    var username: String? = null
    var score: Int? = null
    var position: Int? = null
    var isLocal: Boolean? = null
    var avatarUpdated: Date? = null
    var rack: List<String>? = null
    var fbFirstName: String? = null
    var fbMiddleName: String? = null
    var fbLastName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // Required fields reject an explicit null here, while a key that never appears leaves its
        // local null and fails at construction. For example, {"id": null} throws at this line,
        // while {} throws missingProperty for id.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username", "username", reader)
        2 -> score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)
        3 -> position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position",
            reader)
        4 -> isLocal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_local", "is_local",
            reader)
        5 -> avatarUpdated = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar_updated",
            "avatar_updated", reader)
        // Optional fields take the adapter result without checks, so an explicit null and an
        // absent key give the same null.
        6 -> rack = stringListAdapter.fromJson(reader)
        7 -> fbFirstName = nullableStringAdapter.fromJson(reader)
        8 -> fbMiddleName = nullableStringAdapter.fromJson(reader)
        9 -> fbLastName = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Arguments are evaluated top to bottom, so when several required keys are missing, the error
    // names the first one, id before username.
    return PlayerDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        score = score ?: throw Util.missingProperty("score", "score", reader),
        position = position ?: throw Util.missingProperty("position", "position", reader),
        is_local = isLocal ?: throw Util.missingProperty("is_local", "is_local", reader),
        avatar_updated = avatarUpdated ?: throw Util.missingProperty("avatar_updated", "avatar_updated",
            reader),
        rack = rack,
        fb_first_name = fbFirstName,
        fb_middle_name = fbMiddleName,
        fb_last_name = fbLastName
    )
  }

  override fun toJson(writer: JsonWriter, value: PlayerDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.name("score")
    intAdapter.toJson(writer, value.score)
    writer.name("position")
    intAdapter.toJson(writer, value.position)
    writer.name("is_local")
    booleanAdapter.toJson(writer, value.is_local)
    writer.name("avatar_updated")
    dateAdapter.toJson(writer, value.avatar_updated)
    writer.name("rack")
    // Nullable fields are handed to their adapters even when null rather than being skipped here.
    stringListAdapter.toJson(writer, value.rack)
    writer.name("fb_first_name")
    nullableStringAdapter.toJson(writer, value.fb_first_name)
    writer.name("fb_middle_name")
    nullableStringAdapter.toJson(writer, value.fb_middle_name)
    writer.name("fb_last_name")
    nullableStringAdapter.toJson(writer, value.fb_last_name)
    writer.endObject()
  }
}
