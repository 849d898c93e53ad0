/*
 * Request body to create a tutorial game, holding one integer ruleset.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTutorialGameRequest(
        val ruleset: Int
)
