/*
 * Converts RulesetDTO values to and from a JSON object with four required keys. A number adapter,
 * a string adapter and one map adapter are obtained from Moshi at construction. The map adapter
 * serves both tile_points and tile_counts, since each is an object from string keys to integers.
 * Reading gathers values into nullable locals and checks for absent keys only after the object is
 * closed, and writing emits the four keys in declaration order.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RulesetDTOJsonAdapter(moshi: Moshi) : JsonAdapter<RulesetDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ruleset", "language_code",
      "tile_points", "tile_counts")

  private val rulesetAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "ruleset")

  private val languageCodeAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "language_code")

  /**
   * Int::class.javaObjectType is used because map values are boxed Integer objects, and a
   * primitive int type cannot be a type argument.
   */
  private val mapAdapter: JsonAdapter<Map<String, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
          Int::class.javaObjectType), emptySet(), "tile_points")

  /**
   * Capacity 32 is 21 prefix characters, 10 for the class name and one parenthesis.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RulesetDTO").append(')') }

  override fun fromJson(reader: JsonReader): RulesetDTO {
    var ruleset: Int? = null
    var languageCode: String? = null
    var tilePoints: Map<String, Int>? = null
    var tileCounts: Map<String, Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ruleset = rulesetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ruleset", "ruleset",
              reader)
        }
        1 -> {
          languageCode = languageCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "language_code", "language_code", reader)
        }
        2 -> {
          // An explicit null for either map throws at once, whereas an empty object is accepted
          // and gives an empty map.
          tilePoints = mapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tile_points",
              "tile_points", reader)
        }
        3 -> {
          tileCounts = mapAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tile_counts",
              "tile_counts", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any of the four keys still null at this point was never present, so missingProperty throws.
    return RulesetDTO(
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader),
        language_code = languageCode ?: throw Util.missingProperty("language_code", "language_code",
            reader),
        tile_points = tilePoints ?: throw Util.missingProperty("tile_points", "tile_points", reader),
        tile_counts = tileCounts ?: throw Util.missingProperty("tile_counts", "tile_counts", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RulesetDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ruleset")
    rulesetAdapter.toJson(writer, value_.ruleset)
    writer.name("language_code")
    languageCodeAdapter.toJson(writer, value_.language_code)
    writer.name("tile_points")
    mapAdapter.toJson(writer, value_.tile_points)
    writer.name("tile_counts")
    mapAdapter.toJson(writer, value_.tile_counts)
    writer.endObject()
  }
}
