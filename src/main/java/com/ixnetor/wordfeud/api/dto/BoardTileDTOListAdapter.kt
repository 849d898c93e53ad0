package com.ixnetor.wordfeud.api.dto

import com.squareup.moshi.h_2
import com.squareup.moshi.k_2
import com.squareup.moshi.q

/**
 * Each tile is a positional group of four values in the order x, y, letter, isBlank. fromJson and
 * toJson must keep this same order.
 */
class BoardTileDTOListAdapter : h_2<List<BoardTileDTO>>() {

    override fun fromJson(reader: k_2): List<BoardTileDTO>? {
        reader.a()

        val list = ArrayList<BoardTileDTO>()
        while (reader.m()) {
            reader.a()
            val x = reader.u()
            val y = reader.u()
            val letter = reader.D()
            val isBlank = reader.o()
            reader.h()
            list.add(BoardTileDTO(x, y, letter, isBlank))
        }
        reader.h()
        return list
    }

    override fun toJson(writer: q, list: List<BoardTileDTO>?) {
        // A null list writes nothing at all.
        if (list == null) return

        writer.a()
        for (boardTile in list) {
            writer.a()
            writer.d0(boardTile.x.toLong())
            writer.d0(boardTile.y.toLong())
            writer.e0(boardTile.letter)
            writer.g0(java.lang.Boolean.valueOf(boardTile.isBlank))
            writer.k()
        }
        writer.k()
    }
}
