/*
 * Converts a CreateUserReportRequest to and from JSON, pairing each field with its own Moshi
 * adapter built once at construction. fromJson reads keys in any order, skips unknown ones, and
 * requires user_id, tags, comment and attach_chat_log to be present and non-null, while game_id
 * may be null or missing. toJson rejects a null request and writes all five fields, game_id
 * included.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CreateUserReportRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateUserReportRequest>() {

  private val options: Options = Options.of(
      "user_id", "tags", "comment", "attach_chat_log", "game_id"
  )

  /**
   * The primitive class gives a non-null Long adapter, matching the required user_id.
   */
  private val userIdAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
      Long::class.javaPrimitiveType!!,
      emptySet(),
      "user_id"
  )
  /**
   * The tags list is decoded with whatever adapter Moshi holds for UserReportTag.
   */
  private val tagsAdapter: JsonAdapter<List<UserReportTag>> = moshi.adapter<List<UserReportTag>>(
      Types.newParameterizedType(MutableList::class.java, UserReportTag::class.java),
      emptySet(),
      "tags"
  )
  private val commentAdapter: JsonAdapter<String> = moshi.adapter<String>(
      String::class.java,
      emptySet(),
      "comment"
  )
  private val attachChatLogAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
      Boolean::class.javaPrimitiveType!!,
      emptySet(),
      "attach_chat_log"
  )
  /**
   * The boxed class allows JSON null, which is why game_id's branch has no null check.
   */
  private val gameIdAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(
      Long::class.javaObjectType,
      emptySet(),
      "game_id"
  )

  override fun fromJson(reader: JsonReader): CreateUserReportRequest {
    reader.beginObject()

    // These slots stay null until their key is seen; null afterwards means missing, except for
    // gameId where null is a valid value.
    var userId: Long? = null
    var attachChatLog: Boolean? = null
    var tags: List<UserReportTag>? = null
    var gameId: Long? = null
    var comment: String? = null

    while (reader.hasNext()) {

      when (reader.selectName(options)) {
        0 -> userId = userIdAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("user_id", "user_id", reader)

        1 -> tags = tagsAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("tags", "tags", reader)

        2 -> comment = commentAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("comment", "comment", reader)

        3 -> attachChatLog = attachChatLogAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("attach_chat_log", "attach_chat_log", reader)

        // Both an explicit JSON null and a missing game_id key leave gameId null, and the request
        // is still built.
        4 -> gameId = gameIdAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // game_id is passed straight through, so
    // {"user_id":1,"tags":[],"comment":"","attach_chat_log":false} decodes with game_id null.
    @Suppress("UNCHECKED_CAST")
    return CreateUserReportRequest(
        user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader),
        tags = tags ?: throw Util.missingProperty("tags", "tags", reader),
        comment = comment ?: throw Util.missingProperty("comment", "comment", reader),
        attach_chat_log = attachChatLog ?: throw Util.missingProperty(
            "attach_chat_log", "attach_chat_log", reader),
        game_id = gameId
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateUserReportRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()

    writer.name("user_id")
    userIdAdapter.toJson(writer, value_.user_id)

    writer.name("tags")
    tagsAdapter.toJson(writer, value_.tags)

    writer.name("comment")
    commentAdapter.toJson(writer, value_.comment)

    writer.name("attach_chat_log")
    attachChatLogAdapter.toJson(writer, value_.attach_chat_log)

    // A null game_id still gets its name written and is handed to the nullable adapter rather than
    // raising an error.
    writer.name("game_id")
    gameIdAdapter.toJson(writer, value_.game_id)

    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CreateUserReportRequest)"
}
