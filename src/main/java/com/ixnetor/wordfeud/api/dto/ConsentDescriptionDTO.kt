/*
 * Consent payload combining one AdMob section with UI section entries.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConsentDescriptionDTO(
    val admob: AdMobConsentDescriptionDTO,
    val ui: List<UIConsentDescriptionDTO>
)
