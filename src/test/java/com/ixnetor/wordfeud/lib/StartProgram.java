package com.ixnetor.wordfeud.lib;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program here: the game server stand-in, then the app and its launcher activity under
 * Robolectric (the app's host on this machine), and prints what each screen shows.
 */
public class StartProgram {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Screens.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screens {
		@Test
		public void start() {
			System.out.println("Game server stand-in: " + TestWordFeudApplication.server().getUrl());
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			WordFeudActivity games = AppTestSupport.launch(WordFeudActivity.class, launcher);
			System.out.println("== " + games.getTitle() + " (game list)");
			System.out.print(AppTestSupport.screenText(games.getWindow().getDecorView()));
			// On a first start the game list opens the sign-up screen.
			WelcomeActivity welcome = AppTestSupport.launchNext(games, WelcomeActivity.class);
			System.out.println("== Sign-up screen");
			System.out.print(AppTestSupport.screenText(welcome.getWindow().getDecorView()));
		}
	}
}
