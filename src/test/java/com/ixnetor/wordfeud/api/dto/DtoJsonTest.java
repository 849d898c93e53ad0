/*
 * Round-trips three DTOs through Moshi: each test builds a Moshi holding only the custom adapters
 * that DTO needs, parses a JSON literal, checks typed fields, then writes the result back and
 * compares it with the input text, so key order and enum encoding must match exactly.
 */
package com.ixnetor.wordfeud.api.dto;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/** A DTO reads and writes its JSON through its own adapter, which Moshi finds by its name. */
public class DtoJsonTest {

	@Test
	public void boardReadsAndWritesItsSquareCodes() throws Exception {
		// SquareTypeAdapter turns the board's numeric codes into SquareType values; the assertions
		// below fix 0, 1, 2 and 4 as NORMAL, DOUBLE_LETTER, TRIPLE_LETTER and TRIPLE_WORD.
		JsonAdapter<BoardDTO> adapter = new Moshi.Builder().add(new SquareTypeAdapter()).build().adapter(BoardDTO.class);
		String json = "{\"board_id\":3,\"board\":[[0,1,2],[3,4,0]]}";

		BoardDTO board = adapter.fromJson(json);
		assertEquals(3, board.getBoard_id());
		assertEquals(Arrays.asList(SquareType.NORMAL, SquareType.DOUBLE_LETTER, SquareType.TRIPLE_LETTER), board.getBoard().get(0));
		assertEquals(SquareType.TRIPLE_WORD, board.getBoard().get(1).get(1));
		assertEquals(json, adapter.toJson(board));
	}

	@Test
	public void userStatusReadsBoardTypesByNameOrNumberAndWritesNames() throws Exception {
		JsonAdapter<UserStatusResponse> adapter = new Moshi.Builder().add(new BoardTypeAdapter())
				.add(Date.class, new Rfc3339DateJsonAdapter()).build().adapter(UserStatusResponse.class);
		// The two invites give the board type once as a name and once as a number, so both reading
		// paths of BoardTypeAdapter run.
		String json = "{\"games\":[],\"invites_sent\":[],\"invites_received\":["
				+ "{\"id\":1,\"inviter\":\"bob\",\"board_type\":\"random\",\"ruleset\":0},"
				+ "{\"id\":2,\"inviter\":\"eve\",\"board_type\":0,\"ruleset\":1}],\"random_requests\":[]}";

		UserStatusResponse status = adapter.fromJson(json);
		assertEquals(BoardType.RANDOM, status.getInvites_received().get(0).getBoard_type());
		assertEquals(BoardType.NORMAL, status.getInvites_received().get(1).getBoard_type());
		// Writing uses names, so the expected text is the input with the numeric 0 replaced by its
		// name.
		assertEquals(json.replace("\"board_type\":0", "\"board_type\":\"normal\""), adapter.toJson(status));
	}

	@Test
	public void userReportRequestReadsAndWritesItsTags() throws Exception {
		JsonAdapter<CreateUserReportRequest> adapter = new Moshi.Builder().build().adapter(CreateUserReportRequest.class);
		String json = "{\"user_id\":5,\"tags\":[\"fraud\"],\"comment\":\"\",\"attach_chat_log\":false,\"game_id\":7}";

		CreateUserReportRequest report = adapter.fromJson(json);
		assertEquals(Collections.singletonList(UserReportTag.FRAUD), report.getTags());
		assertEquals(Long.valueOf(7), report.getGame_id());
		// With no extra adapters, the tag list and the nullable game id still survive the round
		// trip unchanged.
		assertEquals(json, adapter.toJson(report));
	}
}
