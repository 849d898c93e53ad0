/*
 * Calls the Application's onCreate directly, twice per test, to show that the start-up work
 * applies once. Preferences are first seeded as an older install or an installed free version
 * would leave them, then read back through WordFeudSettings and, for the defaults, through the
 * new-game screen.
 */
package com.ixnetor.wordfeud.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each start of the app (the Application's onCreate) first imports the free version's preferences
 * and runs the settings migrations, each once, before the settings are read.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private static final String FREE_PACKAGE = "com.example.wordgame.free";

	private final WordFeudApplication mApp = (WordFeudApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

	@Test
	public void migrationsRunOnceAndTheNewGameScreenReadsTheConvertedDefaults() {
		// as a version before the migrations left them: Ints, and a saved board of its own
		mPrefs.edit().remove("migration_version").putInt("default_board_layout", 1)
				.putInt("default_dictionary", 2).commit();
		// A saved board state in its own preferences file, keyed by game id 7, which the
		// migrations are expected to delete.
		mApp.getSharedPreferences("board_state", Context.MODE_PRIVATE).edit().putString("7", "{}").commit();

		mApp.onCreate();
		// The Int 1 now reads back as a Long 1, so the migration changed the stored type while
		// keeping the value.
		assertEquals(1L, mPrefs.getLong("default_board_layout", -1));
		assertNull(mApp.getSettings().getBoardState(7, null));
		NewGameActivity newGame = AppTestSupport.launch(NewGameActivity.class, new Intent());
		// The spinner shows position 1, the converted default layout.
		assertEquals(1, ((Spinner) newGame.findViewById(R.id.BoardLayoutSpinner)).getSelectedItemPosition());
		assertEquals(2, mApp.getSettings().getDefaultDictionary());

		// A board state saved after the migrations must survive the second start, which shows they
		// do not run again.
		mApp.getSettings().setBoardState(8, new BoardState());
		mApp.onCreate();
		assertNotNull(mApp.getSettings().getBoardState(8, null));
		assertEquals(1, mApp.getSettings().getDefaultBoardLayout());
	}

	@Test
	public void anInstalledFreeVersionsLoginIsImportedOnce() throws Exception {
		PackageInfo free = new PackageInfo();
		free.packageName = FREE_PACKAGE;
		free.applicationInfo = new ApplicationInfo();
		free.applicationInfo.packageName = FREE_PACKAGE;
		// Places the free package's data directory beside the app's own, so createPackageContext
		// can reach its preferences.
		free.applicationInfo.dataDir = new File(mApp.getDataDir().getParent(), FREE_PACKAGE).getPath();
		shadowOf(mApp.getPackageManager()).installPackage(free);
		Context freeContext = mApp.createPackageContext(FREE_PACKAGE, 0);
		SharedPreferences freePrefs = freeContext.getSharedPreferences(FREE_PACKAGE + "_preferences", Context.MODE_PRIVATE);
		freePrefs.edit().putLong("userid", 42).putString("username", "carol")
				.putBoolean("initial_login_succeeded", true).putString("webfeud_url", "http://free.example/wf").commit();

		mApp.onCreate();
		WordFeudSettings settings = mApp.getSettings();
		assertEquals(42, settings.getUserId());
		assertEquals("carol", settings.getUsername());
		// The free version's server URL is not what the settings end with: they hold the
		// GameServer's URL.
		assertEquals(TestWordFeudApplication.server().getUrl(), settings.getWebFeudUrl());

		// A username changed after the first import must not be picked up by the next start.
		freePrefs.edit().putString("username", "dave").commit();
		mApp.onCreate();
		assertEquals("carol", mApp.getSettings().getUsername());
	}
}
