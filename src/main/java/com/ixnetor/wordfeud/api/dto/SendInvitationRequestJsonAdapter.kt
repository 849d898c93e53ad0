package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendInvitationRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<SendInvitationRequest>() {
  /**
   * Position in this list is the index selectName returns below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("invitee", "ruleset", "board_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "invitee")

  /**
   * Moshi's Int adapter rejects fractions and values beyond Int range, such as 1.5.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "ruleset")

  /**
   * BoardType is read and written by whatever adapter Moshi resolves for that type.
   */
  private val boardTypeAdapter: JsonAdapter<BoardType> = moshi.adapter<BoardType>(BoardType::class.java,
      emptySet(), "board_type")

  override fun toString(): String = "GeneratedJsonAdapter(SendInvitationRequest)"

  override fun fromJson(reader: JsonReader): SendInvitationRequest {
    var _reader: JsonReader = reader
    var invitee: String? = null
    var ruleset: Int? = null
    var boardType: BoardType? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> invitee = stringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("invitee",
            "invitee", _reader)
        1 -> ruleset = intAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("ruleset",
            "ruleset", _reader)
        // The JSON key board_type fills the local boardType before the constructor check.
        2 -> boardType = boardTypeAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("board_type",
            "board_type", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return SendInvitationRequest(
        invitee = invitee ?: throw Util.missingProperty("invitee", "invitee", _reader),
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", _reader),
        board_type = boardType ?: throw Util.missingProperty("board_type", "board_type", _reader)
    )
  }

  /**
   * Writes all three keys in a fixed order: invitee, ruleset, board_type.
   */
  override fun toJson(writer: JsonWriter, value: SendInvitationRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    var _writer: JsonWriter = writer
    _writer.beginObject()
    _writer.name("invitee")
    stringAdapter.toJson(_writer, value.invitee)
    _writer.name("ruleset")
    intAdapter.toJson(_writer, value.ruleset)
    _writer.name("board_type")
    boardTypeAdapter.toJson(_writer, value.board_type)
    _writer.endObject()
  }
}
