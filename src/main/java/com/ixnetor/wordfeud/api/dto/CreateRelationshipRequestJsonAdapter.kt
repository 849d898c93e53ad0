/*
 * Converts CreateRelationshipRequest to and from JSON, where only "type" is required and "id" and
 * "username_or_email" may be null or absent. Three adapters resolved from Moshi at construction
 * handle the relationship type, a nullable boxed Long and a nullable String. fromJson fills locals
 * from matching keys and skips unknown ones, rejecting only a null or missing type. toJson always
 * passes all three keys to the writer.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateRelationshipRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateRelationshipRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id",
      "username_or_email")

  private val typeAdapter: JsonAdapter<RelationshipType> =
      moshi.adapter(RelationshipType::class.java, emptySet(), "type")

  /**
   * javaObjectType asks for the boxed Long, so the adapter can carry null instead of requiring a
   * number.
   */
  private val longAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "username_or_email")

  override fun fromJson(reader: JsonReader): CreateRelationshipRequest {
    var type: RelationshipType? = null
    var id: Long? = null
    var username_or_email: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)

        // No null check here: an explicit null or a missing id both leave it null.
        1 -> id = longAdapter.fromJson(reader)

        2 -> username_or_email = stringAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"type":T,"username_or_email":"a"} yields id = null and username_or_email = "a";
    // without "type" this throws missingProperty.
    return CreateRelationshipRequest(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        id = id,
        username_or_email = username_or_email
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateRelationshipRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    // A null id or username_or_email is passed to the writer as null; whether its key then appears
    // in the output depends on the writer's serializeNulls setting.
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("username_or_email")
    stringAdapter.toJson(writer, value_.username_or_email)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CreateRelationshipRequest)"
}
