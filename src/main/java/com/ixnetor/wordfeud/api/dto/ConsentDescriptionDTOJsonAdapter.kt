/*
 * Reads and writes ConsentDescriptionDTO as a JSON object with two required keys, "admob" and
 * "ui". Each key is delegated to an adapter that Moshi resolves once at construction: a plain one
 * for the AdMob section and a list adapter for the UI entries. fromJson gathers both values while
 * skipping unknown keys, then builds the DTO only after the closing brace. toJson always writes
 * admob before ui.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ConsentDescriptionDTOJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentDescriptionDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("admob", "ui")

  private val admobAdapter: JsonAdapter<AdMobConsentDescriptionDTO> =
      moshi.adapter(AdMobConsentDescriptionDTO::class.java, emptySet(), "admob")

  /**
   * The list adapter is looked up by the parameterized List<UIConsentDescriptionDTO> type, so each
   * element is decoded by whatever adapter Moshi resolves for UIConsentDescriptionDTO.
   */
  private val uiAdapter: JsonAdapter<List<UIConsentDescriptionDTO>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      UIConsentDescriptionDTO::class.java), emptySet(), "ui")

  override fun fromJson(reader: JsonReader): ConsentDescriptionDTO {
    var admob: AdMobConsentDescriptionDTO? = null
    var ui: List<UIConsentDescriptionDTO>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> admob = admobAdapter.fromJson(reader) ?: throw Util.unexpectedNull("admob", "admob",
            reader)

        // An empty ui array is accepted as an empty list; only an explicit null or an absent key
        // fails.
        1 -> ui = uiAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ui", "ui", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are required, and absence is reported only after the whole object has been read,
    // so unknown trailing keys are consumed first.
    return ConsentDescriptionDTO(
        admob = admob ?: throw Util.missingProperty("admob", "admob", reader),
        ui = ui ?: throw Util.missingProperty("ui", "ui", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConsentDescriptionDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("admob")
    admobAdapter.toJson(writer, value_.admob)
    writer.name("ui")
    uiAdapter.toJson(writer, value_.ui)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ConsentDescriptionDTO)"
}
