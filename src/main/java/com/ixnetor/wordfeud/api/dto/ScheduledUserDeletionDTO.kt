/*
 * Data class holding two required Date values, created and scheduled, for JSON mapping.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ScheduledUserDeletionDTO(
        val created: Date,
        val scheduled: Date
)
