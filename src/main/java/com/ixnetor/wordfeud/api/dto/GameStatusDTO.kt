/*
 * Holds one game's id, chat counters and last update time; Moshi reads it through
 * GameStatusDTOJsonAdapter.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class GameStatusDTO(
    val id: Long,
    val chat_count: Int,
    val read_chat_count: Int,
    val updated: Date
)
