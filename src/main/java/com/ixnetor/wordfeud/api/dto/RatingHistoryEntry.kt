package com.ixnetor.wordfeud.api.dto

import org.threeten.bp.f_2

data class RatingHistoryEntry(val date: f_2, val rating: Double)
