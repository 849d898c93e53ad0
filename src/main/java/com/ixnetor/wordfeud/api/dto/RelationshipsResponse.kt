/*
 * Wraps a list of RelationshipDTO entries under one relationships key.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RelationshipsResponse(
    val relationships: List<RelationshipDTO>
)
