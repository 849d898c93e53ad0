package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

/**
{
  "ruleset": 0,
  "language_code": "da",
  "tile_points": {
    "A": 1,
    ...
    "?": 0
  },
  "tile_counts": {
    "A": 9,
    ...
    "?": 2
  }
}
 */

@JsonClass(generateAdapter = true)
data class RulesetDTO(
    val ruleset: Int,
    val language_code: String,
    val tile_points: Map<String, Int>,
    val tile_counts: Map<String, Int>
)
