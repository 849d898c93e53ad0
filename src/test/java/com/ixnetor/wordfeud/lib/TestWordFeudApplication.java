package com.ixnetor.wordfeud.lib;

import android.preference.PreferenceManager;

import gameserver.GameServer;

/**
 * The app as the tests and the start program run it: before the Application creates its service,
 * a fresh game server stand-in is started on this machine and the settings point at it.
 */
public class TestWordFeudApplication extends WordFeudApplication {
	private static GameServer sServer;

	@Override
	public void onCreate() {
		if (sServer != null) {
			sServer.stop();
		}
		sServer = new GameServer();
		sServer.start();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("webfeud_url", sServer.getUrl())
				.putString("avatar_url", sServer.getUrl() + "/avatar/%d/%d")
				.commit();
		super.onCreate();
		// Robolectric keeps the app's statics from the test before; as in a new process, no
		// activity runs yet.
		onWordFeudActivityPause(null);
	}

	public static GameServer server() {
		return sServer;
	}
}
