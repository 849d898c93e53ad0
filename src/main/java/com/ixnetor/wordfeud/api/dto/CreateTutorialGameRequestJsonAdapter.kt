/*
 * Reads and writes a CreateTutorialGameRequest as a JSON object holding one integer, "ruleset",
 * through Moshi's streaming reader and writer. fromJson scans keys against a prebuilt option
 * table, skips unknown keys and demands a non-null ruleset; toJson rejects a null request and
 * writes the single field.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateTutorialGameRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateTutorialGameRequest>() {

  private val options: Options = Options.of("ruleset")

  private val rulesetAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
      Int::class.javaPrimitiveType!!, emptySet(), "ruleset")

  override fun fromJson(reader: JsonReader): CreateTutorialGameRequest {
    reader.beginObject()

    var ruleset: Int? = null

    while (reader.hasNext()) {

      when (reader.selectName(options)) {
        // A JSON null throws at once instead of leaving ruleset unset, and a repeated key simply
        // overwrites the earlier value.
        0 -> ruleset = rulesetAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("ruleset", "ruleset", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Absence is only checked after endObject, so an object lacking ruleset fails here with a
    // missing-property error.
    @Suppress("UNCHECKED_CAST") return CreateTutorialGameRequest(
        ruleset = ruleset ?: throw Util.missingProperty("ruleset", "ruleset", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateTutorialGameRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()

    writer.name("ruleset")
    rulesetAdapter.toJson(writer, value_.ruleset)

    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CreateTutorialGameRequest)"
}
