/*
 * Serializes SendInvitationRequest to and from a JSON object with the keys invitee, ruleset and
 * board_type. Each key uses its own delegate adapter, all obtained from the Moshi instance at
 * construction; the BoardType encoding depends on whatever adapter Moshi has for that type.
 * Reading accepts the keys in any order, ignores unknown ones, and needs all three to be present
 * and non-null. Writing always emits them in the order invitee, ruleset, board_type.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendInvitationRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<SendInvitationRequest>() {
  /**
   * The option indices 0, 1 and 2 match the when branches in fromJson, so reordering these names
   * requires renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("invitee", "ruleset", "board_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "invitee")

  /**
   * The adapter is requested for the primitive int class, and the nullable local below then
   * detects a JSON null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "ruleset")

  /**
   * The JSON key is board_type, which matches the Kotlin property name; the local variable in
   * fromJson is called boardType.
   */
  private val boardTypeAdapter: JsonAdapter<BoardType> = moshi.adapter<BoardType>(BoardType::class.java,
      emptySet(), "board_type")

  override fun toString(): String = "GeneratedJsonAdapter(SendInvitationRequest)"

  override fun fromJson(reader: JsonReader): SendInvitationRequest {
    var invitee: String? = null
    var ruleset: Int? = null
    var boardType: BoardType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> invitee = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invitee",
            "invitee", reader)
        // A ruleset of null throws immediately, while an absent ruleset is only caught when the
        // object is built.
        1 -> ruleset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset",
            "ruleset", reader)
        // This reports board_type as both the property and the JSON name in the error.
        2 -> boardType = boardTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("board_type",
            "board_type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"invitee": "a", "ruleset": 1}, the first two checks pass and the board_type check
    // throws.
    return SendInvitationRequest(
        invitee = invitee ?: throw Util.missingProperty("invitee", "invitee", reader),
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
        board_type = boardType ?: throw Util.missingProperty("board_type", "board_type", reader)
    )
  }

  /**
   * The output order follows these writes, not the order of the keys in the input that was read.
   */
  override fun toJson(writer: JsonWriter, value: SendInvitationRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("invitee")
    stringAdapter.toJson(writer, value.invitee)
    writer.name("ruleset")
    intAdapter.toJson(writer, value.ruleset)
    writer.name("board_type")
    boardTypeAdapter.toJson(writer, value.board_type)
    writer.endObject()
  }
}
