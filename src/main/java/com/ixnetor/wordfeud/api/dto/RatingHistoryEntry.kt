/*
 * One point in a rating history: a calendar date and its rating value.
 */
package com.ixnetor.wordfeud.api.dto

import org.threeten.bp.LocalDate

data class RatingHistoryEntry(val date: LocalDate, val rating: Double)
