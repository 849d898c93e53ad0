/*
 * Converts between a list of board tiles and a JSON array of four-element arrays, each holding x,
 * y, letter and blank flag in that fixed order; both directions walk the same positional layout,
 * so reordering either side breaks the other.
 */
package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class BoardTileDTOListAdapter : JsonAdapter<List<BoardTileDTO>>() {

    override fun fromJson(reader: JsonReader): List<BoardTileDTO>? {
        reader.beginArray()

        val list = ArrayList<BoardTileDTO>()
        while (reader.hasNext()) {
            // Tiles are positional, not keyed: [7, 7, "A", false] becomes BoardTileDTO(7, 7, "A",
            // false).
            reader.beginArray()
            val x = reader.nextInt()
            val y = reader.nextInt()
            val letter = reader.nextString()
            val isBlank = reader.nextBoolean()
            reader.endArray()
            list.add(BoardTileDTO(x, y, letter, isBlank))
        }
        reader.endArray()
        return list
    }

    override fun toJson(writer: JsonWriter, list: List<BoardTileDTO>?) {
        if (list == null) return

        writer.beginArray()
        for (boardTile in list) {
            writer.beginArray()
            writer.value(boardTile.x.toLong())
            writer.value(boardTile.y.toLong())
            writer.value(boardTile.letter)
            writer.value(boardTile.isBlank)
            writer.endArray()
        }
        writer.endArray()
    }
}
