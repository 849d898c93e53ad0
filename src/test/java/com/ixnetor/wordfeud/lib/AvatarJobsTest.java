/*
 * Tests the avatar flows under Robolectric: an upload from the settings screen answered with an
 * injected picker result, downloads into the game-list rows, and BitmapCache's rules on disk.
 * Before each test a user is created and logged in. Views are polled with waitFor until the
 * service's background work posts back, and the helper downloaded tells the blank placeholder
 * apart from a fetched bitmap.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.otherDevice;
import static com.ixnetor.wordfeud.lib.AppTestSupport.screenText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own avatar picked and uploaded in the settings; players' avatars downloaded for the list. */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudSettings mSettings = WordFeudApplication.getInstance().getSettings();
	private final WordFeudService mService = WordFeudApplication.getInstance().getWordFeudService();
	private long mAlice;

	@Before
	public void logIn() {
		mAlice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		logInAs(mAlice, "pw");
	}

	/**
	 * Encodes a solid-colour bitmap of the given size as PNG bytes.
	 */
	static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffc03030);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static Intent clickAvatarRow(SettingsActivity settings) {
		AppTestSupport.clickRow(settings.findViewById(R.id.SettingsListView), settings.getString(R.string.avatar));
		// Clicking the avatar row starts a picker, and the intent it started is returned so the
		// test can answer it.
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void pickedImageIsScaledUploadedAndShown() {
		SettingsActivity settings = AppTestSupport.launch(SettingsActivity.class, new Intent());
		ImageView avatar = settings.findViewById(R.id.AvatarImageView);
		// none uploaded yet: the server's default avatar shows
		waitFor("default avatar", () -> downloaded(avatar) != null);
		Bitmap before = downloaded(avatar);
		Intent pick = clickAvatarRow(settings);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xff3060c0);
		// The result carries the picked bitmap in the data extra instead of a URI.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		int size = mService.getAvatarSize();
		// Compared by identity: the view's bitmap object changes once the uploaded avatar comes
		// back.
		waitFor("uploaded avatar", () -> downloaded(avatar) != before);
		// The displayed width equals the service's avatar size, not the size that was uploaded.
		assertEquals(size, downloaded(avatar).getWidth());

		String sent = mServer.getLastRequest("/user/avatar/upload/").optString("image_data");
		byte[] jpeg = Base64.decode(sent, Base64.DEFAULT);
		// The image data is Base64; a first byte of 0xff is how a JPEG begins, so the pick was
		// re-encoded as JPEG.
		assertEquals(0xff, jpeg[0] & 0xff);
		Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 300x200 pick reaches the server as 128x128, so it was scaled and made square before
		// the upload.
		assertEquals(128, uploaded.getWidth());
		assertEquals(128, uploaded.getHeight());
	}

	@Test
	public void anImageThatCannotBeOpenedIsNotUploaded() {
		SettingsActivity settings = AppTestSupport.launch(SettingsActivity.class, new Intent());
		Intent pick = clickAvatarRow(settings);
		Uri missing = Uri.fromFile(new File(settings.getCacheDir(), "missing.jpg"));
		// A file URI naming a file that does not exist, so opening the image fails and the error
		// dialog shows.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(missing));
		waitFor("error", () -> dialogText().contains(settings.getString(R.string.could_not_open_image)));
		assertFalse(mServer.getRequestLog().contains("/user/avatar/upload/"));
	}

	/** The bitmap the view shows, unless it is the blank avatar resource. */
	private static Bitmap downloaded(ImageView avatar) {
		// getCreatedFromResId is Robolectric's record of the resource a drawable came from; a
		// match means nothing has been downloaded yet.
		boolean blank = shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.blank_avatar;
		return blank ? null : ((BitmapDrawable) avatar.getDrawable()).getBitmap();
	}

	private static ImageView avatarRow(ListView list, long userId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView avatar = list.getChildAt(i).findViewById(R.id.AvatarImageView);
			// Rows are matched by the user id each avatar view carries as its tag; only laid-out
			// children are searched, so the row must be on screen.
			if (avatar != null && avatar.getTag().equals(userId)) {
				return avatar;
			}
		}
		throw new AssertionError("no row for " + userId);
	}

	@Test
	public void gameListShowsUploadedAndDefaultAvatars() throws Exception {
		long dave = mServer.createUser("dave", "dave@example.com", Utils.getHashedPassword("d"));
		long carol = mServer.createUser("carol", "carol@example.com", Utils.getHashedPassword("c"));
		mServer.createGame(mAlice, dave, 0, 0);
		mServer.createGame(carol, mAlice, 0, 0);
		// Another client logs in and uploads a 60x60 PNG, so one opponent has an uploaded avatar
		// and the other only the default.
		otherDevice("carol", "c").uploadAvatar(java.util.Base64.getEncoder().encodeToString(png(60, 60)));

		WordFeudActivity activity = AppTestSupport.launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		ListView list = activity.findViewById(R.id.GameListView);
		// the header row, your turn, dave's game, their turn, carol's game (laid out), the footer
		waitFor("games", () -> list.getAdapter().getCount() == 6 && list.getChildCount() >= 5);
		// Downloads queue on one thread in the rows' order: once carol's avatar shows, dave's
		// download has been answered.
		ImageView carolsAvatar = avatarRow(list, carol);
		waitFor("carol's avatar", () -> downloaded(carolsAvatar) != null);
		// The download path holds the avatar size, then the user id.
		assertTrue(mServer.getRequestLog().contains("/avatar/" + mService.getAvatarSize() + "/" + dave));

		// dave uploaded none: the server's default avatar, at the asked size
		assertEquals(mService.getAvatarSize(), downloaded(avatarRow(list, dave)).getWidth());
		assertNotNull(mService.getAvatarIfCached(carol));
		assertNotNull(mService.getAvatarIfCached(dave));
		// The uploaded avatar keeps its 60-pixel width, unlike the default one, which comes at the
		// requested size.
		assertEquals(60, downloaded(carolsAvatar).getWidth());
	}

	/**
	 * Moves each file's modification time back by ms, so the cache sees it as older without the
	 * test having to wait.
	 */
	private static void age(File dir, long ms) {
		for (File file : dir.listFiles()) {
			file.setLastModified(file.lastModified() - ms);
		}
	}

	@Test
	public void cacheDropsExpiredAndOldestAvatarsAndTooLargeOnes() {
		File dir = new File(WordFeudApplication.getInstance().getCacheDir(), "cache-test");
		// A cache of 3 KB in all with a 60 s lifetime; each image below is padded to exactly 1 KB,
		// so three fit.
		BitmapCache cache = new BitmapCache(dir, 3 * 1024, 60000);
		byte[] image = Arrays.copyOf(png(8, 8), 1024);
		cache.put(1, image);
		// Aged 61 s against a 60 s lifetime, entry 1 has expired and get returns null.
		age(dir, 61000);
		assertNull(cache.get(1));

		cache.put(1, image);
		age(dir, 20000);
		cache.put(2, image);
		age(dir, 10000);
		cache.put(3, image);
		// a fourth kilobyte: the oldest file goes
		cache.put(4, image);
		// Entry 1 was oldest at about 30 s old, entry 2 about 10 s and entry 3 new, so the fourth
		// put evicted entry 1.
		assertNull(cache.get(1));
		assertNotNull(cache.get(2));

		// Entry 2's file is about 10 s old and entry 3's is fresh, so only entry 2 falls before
		// the 5 s cutoff and is dropped.
		cache.expireIfOlderThan(2, System.currentTimeMillis() - 5000);
		cache.expireIfOlderThan(3, System.currentTimeMillis() - 5000);
		assertNull(cache.get(2));
		assertNotNull(cache.get(3));

		// One byte over the whole limit: the cache keeps no such entry, and entry 4 still remains.
		cache.put(5, new byte[3 * 1024 + 1]);
		assertNull(cache.get(5));
		assertNotNull(cache.get(4));
	}
}
