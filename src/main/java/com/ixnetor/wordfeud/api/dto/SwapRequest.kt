/*
 * Holds a list of tile strings, which the generated Moshi adapter encodes.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SwapRequest(val tiles: List<String>)
