/*
 * Per-game values (read chat count, hidden flag, board state) are keyed by game id, while the
 * cached board and tile-point JSON are keyed by an int. WordFeudApplication reads the server root
 * and avatar format as it starts, and the background-notification flags when the game list is
 * created; the push code reads the ringtone, vibration and light options.
 */
package com.ixnetor.wordfeud.lib;

import android.net.Uri;

import java.util.Date;

/**
 * The app's stored settings: account, server, cookies, notification options and the cached
 * boards, tile points and board states. DefaultWordFeudSettings keeps them in SharedPreferences.
 */
public interface WordFeudSettings {
	public long getUserId();
	public void setUserId(long userId);
	public String getEmail();
	public String getRawPassword();
	public String getPassword();
	public String getUsername();
	public void setEmail(String email);
	public void setPassword(String password);
	public void setUsername(String username);
	/**
	 * Read once in WordFeudApplication.onCreate, where the WebFeudClient is built on it.
	 */
	public String getWebFeudUrl();
	public void setWebFeudUrl(String url);
	/** The avatar address format (size, then id), or null for the default one. */
	public String getAvatarUrl();
	public void setAvatarUrl(String url);
	/**
	 * Without C2DM, polling starts when the game list is created only if this and
	 * isBackgroundNotificationsEnabled are both true.
	 */
	public boolean getInitialLoginSucceeded();
	public void setInitialLoginSucceeded(boolean value);
	public int getDefaultBoardLayout();
	public int getDefaultDictionary();
	public void setDefaultBoardLayout(int layoutId);
	public void setDefaultDictionary(int dictionaryId);
	public int getReadChatCount(long gameId);
	public void setReadChatCount(long gameId, int count);
	public boolean isBackgroundNotificationsEnabled();
	public void setBackgroundNotificationsEnabled(boolean enabled);
	public String getCookieName();
	public String getCookieValue();
	public void setCookieName(String name);
	public void setCookieValue(String value);
	public String getCookieDomain();
	public Date getCookieExpiryDate();
	public String getCookiePath();
	public void setCookieDomain(String domain);
	public void setCookieExpiryDate(Date expiryDate);
	public void setCookiePath(String path);
	public int getCheckNotificationIntervalIndex();
	public void setCheckNotificationIntervalIndex(int index);
	public void eraseAll();
	/**
	 * JSON text cached under an int key, one entry per board or tile-point type.
	 */
	public String getJSONBoard(int board);
	public String getJSONTilePoints(int type);
	public void setJSONBoard(int board, String json);
	public void setJSONTilePoints(int type, String json);
	public boolean isGameHidden(long gameId);
	public void setGameHidden(long gameId, boolean hidden);
	/**
	 * Null means no sound: StateSelector then reports sound as off, and the primary channel is
	 * made silent.
	 */
	public Uri getRingtoneUri();
	public void setRingtoneUri(Uri uri);
	/**
	 * Light and vibration go into each notification channel ChannelFactory makes; vibration is
	 * also followed by StateSelector for the push handler.
	 */
	public boolean isLightEnabled();
	public boolean isVibrationEnabled();
	public void setLightEnabled(boolean enabled);
	public void setVibrationEnabled(boolean enabled);
	public boolean hasSeenChangeLog(int version);
	public void setHasSeenChangeLog(int version, boolean value);
	public boolean hasCookies();
	public void setCookies(boolean value);
	public int getGreystripeWeight();
	public int getMobclixWeight();
	public int getPontiflexWeight();
	public void setGreystripeWeight(int weight);
	public void setMobclixWeight(int weight);
	public void setPontiflexWeight(int weight);
	public String getBannerProvider();
	public void setBannerProvider(String provider);
	public int getHintShownCount();
	public void incrementHintShownCount();
	public void setHintShownCount(int count);
	public void setStartZoomedIn(boolean value);
	public boolean startZoomedIn();
	public int getPlayWithFriendTab();
	public void setPlayWithFriendTab(int tabIndex);
	public BoardState getBoardState(long gameId, TileSet tileSet);
	public void setBoardState(long gameId, BoardState state);
	public void deleteBoardState(long gameId);
	public boolean hasSeenEnableNotificationsDialog();
	public void setHasSeenEnableNotificationsDialog(boolean value);
}
