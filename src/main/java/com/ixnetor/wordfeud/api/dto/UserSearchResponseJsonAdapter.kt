/*
 * Reads and writes UserSearchResponse as a JSON object whose required result key holds a list of
 * UserDTO, with element conversion left to a list adapter Moshi builds from the parameterized
 * type.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserSearchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UserSearchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  /**
   * newParameterizedType supplies the List<UserDTO> generic type that List::class.java alone would
   * lose to erasure, so Moshi can choose the element adapter.
   */
  private val listAdapter: JsonAdapter<List<UserDTO>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserDTO::class.java), emptySet(),
      "result")

  override fun fromJson(reader: JsonReader): UserSearchResponse {
    var result: List<UserDTO>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null for result is rejected here, apart from a missing key, which
            // is caught after the loop.
            result = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
                reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserSearchResponse(
        result = result ?: throw Util.missingProperty("result", "result", reader))
  }

  override fun toJson(writer: JsonWriter, value: UserSearchResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    listAdapter.toJson(writer, value.result)
    writer.endObject()
  }

  /**
   * Capacity 40 is the exact length of the result: 21 for the prefix, 18 for the class name, 1 for
   * the parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UserSearchResponse").append(')') }
}
