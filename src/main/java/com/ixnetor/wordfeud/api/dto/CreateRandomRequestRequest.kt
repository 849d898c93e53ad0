/*
 * Body for a random request: integer ruleset plus board type.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateRandomRequestRequest(
        val ruleset: Int,
        val board_type: BoardType
)
