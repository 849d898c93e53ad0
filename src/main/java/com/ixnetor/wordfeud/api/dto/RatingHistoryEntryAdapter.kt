/*
 * Decodes a JSON array of [date, rating] pairs into rating history entries, parsing each date text
 * as year, month and day digits.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class RatingHistoryEntryAdapter : JsonAdapter<List<RatingHistoryEntry>>() {

    /**
     * Eight digits without separators, year then month then day; any other shape makes
     * LocalDate.parse throw.
     */
    private val dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

    override fun fromJson(reader: JsonReader): List<RatingHistoryEntry>? {
        reader.beginArray()

        val list = ArrayList<RatingHistoryEntry>()
        while (reader.hasNext()) {
            // Each pair is positional: the date text comes first, the number second.
            reader.beginArray()
            val dateString = reader.nextString()
            val rating = reader.nextDouble()
            val date = LocalDate.parse(dateString, dateFormatter)
            list.add(RatingHistoryEntry(date, rating))
            reader.endArray()
        }
        reader.endArray()
        return list
    }

    override fun toJson(writer: JsonWriter, list: List<RatingHistoryEntry>?) {
        throw NotImplementedError("RatingHistoryEntryAdapter.toJson() not implemented")
    }
}
