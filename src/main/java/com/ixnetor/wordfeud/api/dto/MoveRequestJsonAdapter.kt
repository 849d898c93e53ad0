/*
 * Converts MoveRequest objects to and from a JSON object with the keys words, ruleset and move.
 * Each value goes through an adapter that is fetched once from the Moshi instance at construction.
 * Reading collects the fields into nullable locals in whatever key order they arrive and skips
 * unknown keys. The MoveRequest is built only after the whole object has been read, and writing
 * emits the three keys in a fixed order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MoveRequestJsonAdapter(moshi: Moshi) : JsonAdapter<MoveRequest>() {

  /**
   * The index in this list is the number selectName returns below: 0 is words, 1 is ruleset, 2 is
   * move, and an unknown key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("words", "ruleset", "move")
  private val wordsAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "words")
  private val rulesetAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
      "ruleset")
  private val moveAdapter: JsonAdapter<List<BoardTileDTO>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      BoardTileDTO::class.java), emptySet(), "move")

  /**
   * The capacity 33 is the exact length of GeneratedJsonAdapter(MoveRequest), counted as 21 + 11 +
   * 1 characters.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("MoveRequest").append(')') }

  override fun fromJson(reader: JsonReader): MoveRequest {
    var words: List<String>? = null
    var ruleset: Int? = null
    var move: List<BoardTileDTO>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null is rejected here, while an absent key is caught only after
        // endObject. If a key repeats, its last value wins.
        0 -> words = wordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("words", "words", reader)
        1 -> ruleset = rulesetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset", "ruleset", reader)
        2 -> move = moveAdapter.fromJson(reader) ?: throw Util.unexpectedNull("move", "move", reader)
      }
    }
    reader.endObject()
    return MoveRequest(
        words = words ?: throw Util.missingProperty("words", "words", reader),
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
        move = move ?: throw Util.missingProperty("move", "move", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: MoveRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("words")
    wordsAdapter.toJson(writer, value.words)
    writer.name("ruleset")
    rulesetAdapter.toJson(writer, value.ruleset)
    writer.name("move")
    moveAdapter.toJson(writer, value.move)
    writer.endObject()
  }
}
