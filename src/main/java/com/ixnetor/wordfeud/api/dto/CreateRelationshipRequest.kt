/*
 * Relationship creation body: required type, with optional numeric id and username-or-email.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateRelationshipRequest(
        val type: RelationshipType,
        val id: Long?,
        val username_or_email: String?
)
