package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.h_2
import com.squareup.moshi.k_2
import com.squareup.moshi.q

import org.threeten.bp.f_2
import org.threeten.bp.format.b

class RatingHistoryEntryAdapter : h_2<List<RatingHistoryEntry>>() {

    /**
     * Date strings must be eight digits with no separators: year, then month, then day.
     */
    private val dateFormatter = b.h("yyyyMMdd")

    override fun fromJson(reader: k_2): List<RatingHistoryEntry>? {
        reader.a()

        val list = ArrayList<RatingHistoryEntry>()
        while (reader.m()) {
            reader.a()
            // Each entry is two positional values, the date string followed by the rating.
            val dateString = reader.D()
            val rating = reader.t()
            val date = f_2.z0(dateString, dateFormatter)
            list.add(RatingHistoryEntry(date, rating))
            reader.h()
        }
        reader.h()
        return list
    }

    override fun toJson(writer: q, list: List<RatingHistoryEntry>?) {
        throw NotImplementedError("RatingHistoryEntryAdapter.toJson() not implemented")
    }
}
