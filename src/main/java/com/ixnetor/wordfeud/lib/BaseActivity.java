package com.ixnetor.wordfeud.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Base of the app's screens: access to the application, its settings and service, the screens
 * every menu can open, and whether this activity is in the foreground.
 */
public class BaseActivity extends Activity {
	public static final String EXTRA_GAME_ID = "com.ixnetor.wordfeud.GAME_ID";
	private static final String HELP_URL = "http://help.tilegame.example/";

	private boolean mIsRunning;

	@Override
	protected void onResume() {
		super.onResume();
		mIsRunning = true;
	}

	@Override
	protected void onPause() {
		mIsRunning = false;
		super.onPause();
	}

	/**
	 * True between onResume and onPause: replies arriving later show no dialogs.
	 */
	public boolean isRunning() {
		return mIsRunning;
	}

	public WordFeudApplication getWordFeudApplication() {
		return (WordFeudApplication) getApplication();
	}

	public WordFeudService getWordFeudService() {
		return getWordFeudApplication().getWordFeudService();
	}

	public WordFeudSettings getWordFeudSettings() {
		return getWordFeudApplication().getSettings();
	}

	public void launchSettingsActivity() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void launchHelp() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)));
	}

	public void launchChat(long gameId) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra(EXTRA_GAME_ID, gameId);
		startActivity(intent);
	}

	/**
	 * Called after each completed move. No ad network is part of the app, so nothing is shown.
	 */
	public void maybeShowAd() {
	}
}
