/*
 * Pairs two required strings, tyoe and content, which the generated Moshi adapter decodes.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UIConsentDescriptionDTO(
    val tyoe: String,
    val content: String
)
