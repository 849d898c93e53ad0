/*
 * Maps integer relationship codes to enum values: 0 gives FRIEND, 1 gives BLACKLISTED, and any
 * other number, such as 2, throws JsonDataException. Writing emits the enum's ordinal.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

class RelationshipTypeAdapter {
  @FromJson fun fromJson(i: Int): RelationshipType {
    return when (i) {
      0 -> RelationshipType.FRIEND
      1 -> RelationshipType.BLACKLISTED
      else -> throw JsonDataException("Unknown relationship type: $i")
    }
  }

  @ToJson fun toJson(relationshipType: RelationshipType) = relationshipType.ordinal
}
