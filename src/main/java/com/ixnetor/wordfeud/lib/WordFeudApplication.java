package com.ixnetor.wordfeud.lib;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ixnetor.wordfeud.App;
import com.ixnetor.wordfeud.messaging.Store;

/**
 * The app's Application: it owns the settings and the one WordFeudService (with its WebFeudClient
 * on the configured server root), and tracks whether the game list is in the foreground. Its base
 * App first imports the free version's preferences and runs the settings migrations (which store
 * the default board layout and dictionary as Long), before the settings are read here.
 */
public class WordFeudApplication extends App {
	private static final String FULL_VERSION_PACKAGE = "com.ixnetor.wordfeud.full";
	private static final String FULL_VERSION_URL = "market://details?id=" + FULL_VERSION_PACKAGE;

	private static WordFeudApplication sInstance;
	private static volatile boolean sActivityRunning;

	private WordFeudSettings mSettings;
	private WordFeudService mWordFeudService;
	private MoveCompletedAction mMoveCompletedAction;
	private Store mStore;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		WordFeudConfig.init(this);

		mSettings = DefaultWordFeudSettings.createDefault(this);
		WebFeudClient client = new WebFeudClient(mSettings.getWebFeudUrl());
		if (mSettings.getAvatarUrl() != null) {
			client.setAvatarUrl(mSettings.getAvatarUrl());
		}
		mWordFeudService = new WordFeudService(this, client, mSettings);
		mStore = new Store(this);

		// After a move the board asks its activity for an ad; the full board activity shows none.
		mMoveCompletedAction = new MoveCompletedAction() {
			public void invoke(Activity activity) {
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).maybeShowAd();
				}
			}
		};
	}

	public static WordFeudApplication getInstance() {
		return sInstance;
	}

	/**
	 * C2DM push needs Android 2.2 (Froyo) or later; older devices poll with NotificationService.
	 */
	public static boolean supportsC2DM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * True while the game list is in the foreground, between its onResume and onPause.
	 */
	public static boolean isActivityRunning() {
		return sActivityRunning;
	}

	public static void launchFullVersionUrl(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FULL_VERSION_URL));
		context.startActivity(intent);
	}

	public WordFeudSettings getSettings() {
		return mSettings;
	}

	public WordFeudService getWordFeudService() {
		return mWordFeudService;
	}

	public boolean isFullVersion() {
		return FULL_VERSION_PACKAGE.equals(getPackageName());
	}

	public MoveCompletedAction getMoveCompletedAction() {
		return mMoveCompletedAction;
	}

	/**
	 * The state the push handler follows: whether the game list is in front, and the settings.
	 */
	public Store getStore() {
		return mStore;
	}

	/**
	 * Without C2DM, background notifications come from polling, which is scheduled here once a
	 * login has succeeded (and again on boot by OnBootReceiver).
	 */
	public void onWordFeudActivityCreate(Activity activity) {
		if (!supportsC2DM() && mSettings.isBackgroundNotificationsEnabled()
				&& mSettings.getInitialLoginSucceeded()) {
			NotificationService.startScheduling(this);
		}
	}

	/**
	 * The game list shows everything new, so the notifications posted so far are cleared.
	 */
	public void onWordFeudActivityResume(Activity activity) {
		sActivityRunning = true;
		mStore.update();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	public void onWordFeudActivityPause(Activity activity) {
		sActivityRunning = false;
		mStore.update();
	}
}
