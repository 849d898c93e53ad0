/*
 * Reads and writes SetEmailRequest as a JSON object with one key, email, using Moshi's String
 * adapter. Unknown keys are skipped while reading, and a repeated email keeps its last value. A
 * null or absent email makes reading fail, and writing a null request throws.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetEmailRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SetEmailRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email")

  /**
   * The String adapter is looked up once, when this adapter is constructed.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "email")

  override fun toString(): String = "GeneratedJsonAdapter(SetEmailRequest)"

  override fun fromJson(reader: JsonReader): SetEmailRequest {
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails immediately, and the error names email.
        0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown name and its value are consumed so the reader stays positioned on the
          // next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the object has no email key, the error is raised here.
    return SetEmailRequest(
        email = email ?: throw Util.missingProperty("email", "email", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SetEmailRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.endObject()
  }
}
