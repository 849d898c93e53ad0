/*
 * Converts SetAvatarResponse to and from a JSON object whose only known key is avatar_updated. The
 * date goes through the Date adapter that the supplied Moshi instance provides. Unknown keys are
 * skipped, and a missing or null date makes reading fail.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class SetAvatarResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SetAvatarResponse>() {
  /**
   * The JSON key has the same spelling as the Kotlin property, underscore included.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("avatar_updated")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "avatar_updated")

  override fun toString(): String = "GeneratedJsonAdapter(SetAvatarResponse)"

  override fun fromJson(reader: JsonReader): SetAvatarResponse {
    // The local variable is camel case, but the errors and output still use avatar_updated.
    var avatarUpdated: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for the date throws here, rather than being left for the final missing-key
        // check.
        0 -> avatarUpdated = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar_updated",
            "avatar_updated", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped along with their whole value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} reaches this point with avatarUpdated still null and throws a
    // missing-property error.
    return SetAvatarResponse(
        avatar_updated = avatarUpdated ?: throw Util.missingProperty("avatar_updated", "avatar_updated", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SetAvatarResponse?) {
    // Writing a null value throws instead of writing JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("avatar_updated")
    dateAdapter.toJson(writer, value.avatar_updated)
    writer.endObject()
  }
}
