/*
 * Reads and writes the RelationshipsResponse wrapper object, whose only known key is
 * relationships. The list itself is handled by a child adapter for a List of RelationshipDTO,
 * obtained from Moshi at construction, which passes each element to whatever adapter Moshi holds
 * for RelationshipDTO.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RelationshipsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RelationshipsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("relationships")

  /**
   * Types.newParameterizedType keeps the element type, which List::class.java alone would lose to
   * erasure.
   */
  private val relationshipsAdapter: JsonAdapter<List<RelationshipDTO>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RelationshipDTO::class.java),
          emptySet(), "relationships")

  /**
   * Capacity 43 equals the 21-character prefix, plus the 21-character class name, plus the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RelationshipsResponse").append(')') }

  override fun fromJson(reader: JsonReader): RelationshipsResponse {
    var relationships: List<RelationshipDTO>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          relationships = relationshipsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "relationships", "relationships", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent relationships key throws here, while an empty array still yields an empty list.
    return RelationshipsResponse(
        relationships = relationships ?: throw Util.missingProperty("relationships",
            "relationships", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RelationshipsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("relationships")
    relationshipsAdapter.toJson(writer, value_.relationships)
    writer.endObject()
  }
}
