/*
 * Maps UserStatusResponse to a JSON object with four required list keys, each converted by its own
 * list adapter obtained from Moshi for the element DTO type. fromJson collects the keys in any
 * order into nullable locals and builds the object only after the whole object is read, failing on
 * a null or missing list. toJson writes the four keys in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserStatusResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UserStatusResponse>() {
  /**
   * The order of names fixes the indices selectName returns (games 0, invites_sent 1,
   * invites_received 2, random_requests 3), so inserting a name here shifts the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("games", "invites_sent",
      "invites_received", "random_requests")

  /**
   * Each list adapter is looked up once at construction and reused for every read and write.
   */
  private val gamesAdapter: JsonAdapter<List<GameStatusDTO>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GameStatusDTO::class.java),
      emptySet(), "games")

  private val invitesSentAdapter: JsonAdapter<List<SentInvitationStatusDTO>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SentInvitationStatusDTO::class.java),
      emptySet(), "invites_sent")

  private val invitesReceivedAdapter: JsonAdapter<List<ReceivedInvitationStatusDTO>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ReceivedInvitationStatusDTO::class.java), emptySet(), "invites_received")

  private val randomRequestsAdapter: JsonAdapter<List<RandomRequestStatusDTO>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RandomRequestStatusDTO::class.java),
      emptySet(), "random_requests")

  override fun fromJson(reader: JsonReader): UserStatusResponse {
    // Locals stay null until their key is seen, which lets the checks after endObject tell a
    // missing key from a present one.
    var games: List<GameStatusDTO>? = null
    var invitesSent: List<SentInvitationStatusDTO>? = null
    var invitesReceived: List<ReceivedInvitationStatusDTO>? = null
    var randomRequests: List<RandomRequestStatusDTO>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            games = gamesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("games", "games",
                reader)
        }
        1 -> {
            invitesSent = invitesSentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invites_sent", "invites_sent", reader)
        }
        2 -> {
            invitesReceived = invitesReceivedAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invites_received", "invites_received", reader)
        }
        3 -> {
            randomRequests = randomRequestsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("random_requests", "random_requests", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed whole, nested values included, so extra fields in the
          // payload do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in field order, so with several keys missing the exception names games first,
    // then invites_sent, and so on.
    return UserStatusResponse(
        games = games ?: throw Util.missingProperty("games", "games", reader),
        invites_sent = invitesSent ?: throw Util.missingProperty("invites_sent", "invites_sent", reader),
        invites_received = invitesReceived ?: throw Util.missingProperty("invites_received", "invites_received", reader),
        random_requests = randomRequests ?: throw Util.missingProperty("random_requests", "random_requests", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UserStatusResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four keys are always written in declaration order, whatever order they were read in.
    writer.beginObject()
    writer.name("games")
    gamesAdapter.toJson(writer, value.games)
    writer.name("invites_sent")
    invitesSentAdapter.toJson(writer, value.invites_sent)
    writer.name("invites_received")
    invitesReceivedAdapter.toJson(writer, value.invites_received)
    writer.name("random_requests")
    randomRequestsAdapter.toJson(writer, value.random_requests)
    writer.endObject()
  }

  /**
   * 40 is the exact length: a 21-character prefix, an 18-character class name and a closing
   * parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UserStatusResponse").append(')') }
}
