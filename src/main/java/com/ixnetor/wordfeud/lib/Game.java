/*
 * Holds one game's state: board, tile set, players, the turn index, move, pass and bag counters,
 * chat messages and the end-of-game code. It also derives which player is local or remote and
 * whose turn it is, and builds localized strings from string resources through a Context. Turn
 * logic indexes mPlayers with mCurrentPlayerIdx, so setPlayers must run before any player lookup,
 * turn check or increment. compareTo lets lists of games be sorted by running state, by whose turn
 * it is and by last update time.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Game implements Comparable<Game> {
	/**
	 * Values stored in mEndGame; getHeading compares scores only for END_GAME_NORMAL and treats
	 * any other value as the current player having resigned or timed out.
	 */
	public static final int END_GAME_NORMAL = 1;
	public static final int END_GAME_RESIGNED = 2;
	public static final int END_GAME_TIMED_OUT = 3;
	
	private long mId;
	private int mBoardId;
	private int mRuleset;
	private int mPassCount;
	private int mMoveCount;
	private boolean mIsRunning;
	private Date mCreated;
	private Date mUpdated;
	private int mEndGame;
	private Board mBoard;
    private TileSet mTileSet;
	private Player[] mPlayers;
	private int mCurrentPlayerIdx;
    private MainWord mLastMainWord;
    private int mBagCount;
    private String mLastMove;
    private List<ChatMessage> mChatMessages = new ArrayList<ChatMessage>();
    private int mChatCount;

	public Board getBoard() {
		return mBoard;
	}

	public Player[] getPlayers() {
		return mPlayers;
	}
	
	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		mId = id;
	}
	
	public int getBoardId() {
		return mBoardId;
	}
	
	public void setBoardId(int boardId) {
		mBoardId = boardId;
	}
	
	public int getRuleset() {
		return mRuleset;
	}
	
	public void setRuleset(int ruleset) {
		mRuleset = ruleset;
	}
	
	public int getPassCount() {
		return mPassCount;
	}
	
	public void setPassCount(int passCount) {
		mPassCount = passCount;
	}
	
	public int getMoveCount() {
		return mMoveCount;
	}
	
	public void setMoveCount(int moveCount) {
		mMoveCount = moveCount;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}
	
	public void setRunning(boolean running) {
		mIsRunning = running;
	}
	
	public Date getCreated() {
		return mCreated;
	}

	public void setCreated(Date created) {
		mCreated = created;
	}

	public Date getUpdated() {
		return mUpdated;
	}
		
	public void setUpdated(Date updated) {
		mUpdated = updated;
	}

	public int getEndGame() {
		return mEndGame;
	}
	
	public void setEndGame(int endGame) {
		mEndGame = endGame;
	}
	
	public int getBagCount() {
		return mBagCount;
	}
	
	public void setBagCount(int bagCount) {
		mBagCount = bagCount;
	}
	
	public int getCurrentPlayerIdx() {
		return mCurrentPlayerIdx;
	}
	
	public Player getCurrentPlayer() {
		// Throws NullPointerException if setPlayers was never called, and an index error if the
		// index is outside the array.
		return mPlayers[mCurrentPlayerIdx];
	}
	
	public Player getNextPlayer() {
		// Wraps around, e.g. with two players and index 1, (1 + 1) % 2 gives slot 0.
		return mPlayers[(mCurrentPlayerIdx + 1) % mPlayers.length];
	}
	
	public void setCurrentPlayerIdx(int currentPlayerIdx) {
		mCurrentPlayerIdx = currentPlayerIdx;
	}
	
	public void setBoard(Board board) {
		mBoard = board;
	}
	
	public void setPlayers(Player[] players) {
		mPlayers = players;
	}

	/**
	 * @return the local player if it's found, null otherwise.
	 */
	public Player getLocalPlayer() {
		// Returns the first local player in array order; when none matches it reports through
		// Utils.debugFail and returns null.
		for (int i = 0; i < mPlayers.length; i++) {
			if (mPlayers[i].isLocal()) {
				return mPlayers[i];
			}
		}
		Utils.debugFail("Game", "Couldn't find local player!, " + getId());
		return null;
	}
	
	public int getLocalPlayerPosition() {
		for (int i = 0; i < mPlayers.length; i++) {
			if (mPlayers[i].isLocal()) {
				return i;
			}
		}
		Utils.debugFail("Game", "Couldn't find local player!, " + getId());
		// Falling back to 0 makes isLocalPlayersTurn treat slot 0 as local when no player is
		// marked local.
		return 0;
	}
	
	public Player getRemotePlayer() {
		for (int i = 0; i < mPlayers.length; i++) {
			if (!mPlayers[i].isLocal()) {
				return mPlayers[i];
			}
		}
		Utils.debugFail("Game", "Couldn't find remote player!,"+ getId());
		return null;
	}
	
	public boolean isLocalPlayersTurn() {
		// True when the local slot equals the turn index, e.g. local at slot 1 and index 1.
		return getLocalPlayerPosition() == getCurrentPlayerIdx();
	}
	
	public boolean isSummary() {
		// A game without a board counts as a summary.
		return mBoard == null;
	}

	@Override
	public int compareTo(Game another) {
		// In ascending order finished games come first and running games after. Among running
		// games, those where it is the local player's turn sort last. Remaining ties are ordered
		// by update time, oldest first, and compare equal if either time is null.
		if (mIsRunning != another.mIsRunning) {
			return mIsRunning ? 1 : -1;
		} else {
			boolean localPlayersTurn = isLocalPlayersTurn();
			boolean anotherLocalPlayersTurn = another.isLocalPlayersTurn();
			if (localPlayersTurn != anotherLocalPlayersTurn && mIsRunning) {
				return localPlayersTurn ? 1 : -1;
			} else {
				if (getUpdated() != null && another.getUpdated() != null) {
					return getUpdated().compareTo(another.getUpdated());
				} else {
					return 0;
				}					
			}
		}
	}

	public Player getPlayer(int position) {
		return mPlayers[position];
	}

	public void setTileSet(TileSet tileSet) {
		mTileSet = tileSet;
	}
	
	public TileSet getTileSet() {
		return mTileSet;
	}

	public void incrementCurrentPlayerIdx() {
		// Advances the turn, wrapping to 0 after the last player.
		mCurrentPlayerIdx = (mCurrentPlayerIdx + 1) % mPlayers.length;
	}

	public void incrementMoveCount() {
		mMoveCount++;
	}

	public void incrementPassCount() {
		mPassCount++;
	}

	public String getLastMove() {
		return mLastMove;
	}
	
	public void setLastMove(String lastMove) {
		mLastMove = lastMove;
	}

	public boolean canLocalPlayerMove() {
		return isLocalPlayersTurn() && isRunning();
	}

	public Date getChatUpdated() {
		return null;
	}

	public String getDateString(Context context) {
		// Formats the creation date with the default locale's date-time style.
		final DateFormat df = DateFormat.getDateTimeInstance();
		final String dateStr = df.format(mCreated);
		return context.getString(R.string.game_created_on, dateStr);
	}

	public String getHeading(Context context) {
		final Player remotePlayer = getRemotePlayer();
		String str;
		// Running games get a "playing with" line; finished games resolve a winner and compare it
		// with the local player.
		if (mIsRunning) {
			str = context.getString(R.string.playing_with, remotePlayer.getUsername());
		} else {
			Player winner;
			Player localPlayer = getLocalPlayer();
			
			if (mEndGame == Game.END_GAME_NORMAL) {
				// Scores are read by array slot, not by local or remote role: 310 against 290
				// makes mPlayers[0] the winner whichever of them is local.
				int localPoints = mPlayers[0].getScore();
				int remotePoints = mPlayers[1].getScore();
				if (localPoints == remotePoints) {
					return context.getString(R.string.tied_with_player, remotePlayer.getUsername());
				} else {
					winner = (localPoints > remotePoints ? mPlayers[0] : mPlayers[1]); 
				} 
			} else {
				// Every end code other than END_GAME_NORMAL reaches here, so the player whose turn
				// it is counts as the loser and the other side wins.
				Player playerWhoResigns = getCurrentPlayer();
				winner = playerWhoResigns == localPlayer ? remotePlayer : localPlayer;
			}
			// Reference comparison works because both values come from the same mPlayers array.
			boolean localPlayerWon = winner == localPlayer;
			str = context.getString(localPlayerWon ? R.string.you_won_against : R.string.you_lost_against, getRemotePlayer().getUsername());
		}
		return str;
	}

	public String getStatusMessage(Context context) {
		// A recorded last move takes priority; otherwise the message says whether it is the local
		// player's turn or names the current player.
		return mLastMove != null ? mLastMove : (isLocalPlayersTurn() ? context.getString(R.string.local_players_turn) : context.getString(R.string.remote_players_turn, getCurrentPlayer().getUsername()));
	}

	public void decrementBagCount(int decrement) {
		// There is no lower bound, so a decrement larger than the count leaves it negative.
		mBagCount -= decrement;
	}
	
	public List<ChatMessage> getChatMessages() {
		return mChatMessages;
	}
	
	public void setChatMessages(List<ChatMessage> chatMessages) {
		mChatMessages = chatMessages;
	}
	
	public void addChatMessage(long userId, String message, Date postTime) {
		ChatMessage chatMessage = new ChatMessage(userId, message, postTime);
		// Appends without a duplicate check; containsChatMessage can be used first and relies on
		// ChatMessage.equals through List.contains.
		mChatMessages.add(chatMessage);
	}
	
	public void addChatMessage(ChatMessage chatMessage) {
		mChatMessages.add(chatMessage);
	}
	
	public boolean containsChatMessage(ChatMessage chatMessage) {
		return mChatMessages.contains(chatMessage);
	}

	public void setChatCount(int chatCount) {
		mChatCount = chatCount;
	}
	
	public int getChatCount() {
		return mChatCount;
	}

	public int incrementChatCount() {
		// Returns the new value, e.g. 4 becomes 5 and 5 is returned.
		mChatCount += 1;
		return mChatCount;
	}

	public Player getPlayerById(long id) {
        // Returns null when no player has the given id.
        for (int i = 0; i < mPlayers.length; i++) {
            if (mPlayers[i].getId() == id) {
                return mPlayers[i];
            }
        }
        return null;
    }

    public MainWord getLastMainWord() {
        return mLastMainWord;
    }

    public void setLastMainWord(MainWord lastMainWord) {
        mLastMainWord = lastMainWord;
    }
}
