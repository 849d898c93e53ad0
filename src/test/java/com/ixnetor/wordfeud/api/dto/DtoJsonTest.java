package com.ixnetor.wordfeud.api.dto;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Arrays;

import org.junit.Test;

/** A DTO reads and writes its JSON through its own adapter, which Moshi finds by its name. */
public class DtoJsonTest {

	@Test
	public void boardReadsAndWritesItsSquareCodes() throws Exception {
		JsonAdapter<BoardDTO> adapter = new Moshi.Builder().add(new SquareTypeAdapter()).build().adapter(BoardDTO.class);
		String json = "{\"board_id\":3,\"board\":[[0,1,2],[3,4,0]]}";

		BoardDTO board = adapter.fromJson(json);
		assertEquals(3, board.getBoard_id());
		assertEquals(Arrays.asList(SquareType.NORMAL, SquareType.DOUBLE_LETTER, SquareType.TRIPLE_LETTER), board.getBoard().get(0));
		assertEquals(SquareType.TRIPLE_WORD, board.getBoard().get(1).get(1));
		assertEquals(json, adapter.toJson(board));
	}
}
