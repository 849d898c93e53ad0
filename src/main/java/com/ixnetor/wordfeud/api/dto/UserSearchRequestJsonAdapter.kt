/*
 * Converts UserSearchRequest to and from a JSON object with a single required username_or_email
 * string, handing the string itself to an adapter obtained from Moshi. Reading skips unknown keys,
 * while an explicit null value and an absent key each raise their own error.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSearchRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UserSearchRequest>() {
  /**
   * selectName returns the index of a matching name here (only 0) or -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username_or_email")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username_or_email")

  override fun fromJson(reader: JsonReader): UserSearchRequest {
    var usernameOrEmail: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            usernameOrEmail = stringAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("username_or_email", "username_or_email", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed too, so that the reader is positioned at the next name or
          // at the end of the object.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key appeared more than once the last value wins; if it never appeared,
    // missingProperty is thrown.
    return UserSearchRequest(
        username_or_email = usernameOrEmail ?: throw Util.missingProperty("username_or_email", "username_or_email", reader))
  }

  override fun toJson(writer: JsonWriter, value: UserSearchRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username_or_email")
    stringAdapter.toJson(writer, value.username_or_email)
    writer.endObject()
  }

  /**
   * Capacity 39 is the exact length of the result: 21 for the prefix, 17 for the class name, 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UserSearchRequest").append(')') }
}
