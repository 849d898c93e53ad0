/*
 * Tests the Flutter host by building a FlutterEngine configured through
 * MainActivity.configureFlutterEngine. It then sends messages on the pigeon channels the Dart side
 * would use, with the standard codec, and checks the replies. A reply arrives as a one-element
 * list wrapping the result. Most plugins answer before send returns. The crop plugin answers only
 * after the crop activity's result reaches the host, so its reply list fills later. The tests
 * cover plugin registration, the text-input platform view, collation, animation scale with change
 * events, and the crop flow end to end.
 */
package com.ixnetor.wordfeud.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import app.animation.AnimationScalePlugin;
import app.core.CorePlugin;
import app.host.HostPlugin;
import app.sorting.StringSortPlugin;
import com.ixnetor.wordfeud.full.R;
import com.yalantis.ucrop.UCropActivity;
import dev.henryleunghk.flutter_native_text_input.NativeTextInputPlugin;
import imagecropper.ImageCropperPlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Flutter host's engine configuration, and each plugin's answer to a message from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The engine as MainActivity configures it (its onCreate, which would do this, is not served). */
	private static FlutterEngine configuredEngine() {
		// Built without setup, so the activity's lifecycle does not run; only its engine
		// configuration is used.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		FlutterEngine engine = new FlutterEngine(activity);
		activity.configureFlutterEngine(engine);
		return engine;
	}

	private static BasicMessageChannel<Object> channel(FlutterEngine engine, String name) {
		// Both sides must use the same name: the prefix plus API and method.
		return new BasicMessageChannel<>(engine.getDartExecutor(), "dev.flutter.pigeon.wordfeud." + name,
				StandardMessageCodec.INSTANCE);
	}

	/** Sends message as the Dart side does and returns the reply. */
	private static List<Object> send(FlutterEngine engine, String name, Object message) {
		// The same list is returned even when it is still empty, so a late reply appears in it
		// afterwards.
		List<Object> replies = new ArrayList<>();
		channel(engine, name).send(message, replies::add);
		return replies;
	}

	@Test
	public void configuringTheEngineRegistersThePlugins() {
		FlutterEngine engine = configuredEngine();
		// The six plugins the configuration must register.
		for (Class<? extends FlutterPlugin> plugin : List.of(NativeTextInputPlugin.class, AnimationScalePlugin.class,
				HostPlugin.class, CorePlugin.class, StringSortPlugin.class, ImageCropperPlugin.class)) {
			assertTrue(plugin.getSimpleName(), engine.getPlugins().has(plugin));
		}
		// The factory must build an EditText for view id 1 with no creation parameters.
		assertTrue(engine.getPlatformViewRegistry().getFactory("flutter_native_text_input")
				.create(mApp, 1, Map.of()).getView() instanceof EditText);
	}

	@Test
	public void stringsAreSortedWithTheCollatorOfTheLanguage() {
		// The message is [strings, language tag]. For "de" the expected order puts a before Ä
		// before b, and lowercase b before B.
		assertEquals(List.of(List.of(List.of("a", "Ä", "b", "B"))),
				send(configuredEngine(), "StringSortApi.sort", List.of(List.of("b", "Ä", "B", "a"), "de")));
	}

	@Test
	public void animationScaleAndItsChangesAreReported() {
		ContentResolver resolver = mApp.getContentResolver();
		// Set before configuring, so the first query reads 0.5. The float comes back as the double
		// 0.5 through the codec.
		Settings.Global.putFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 0.5f);
		FlutterEngine engine = configuredEngine();
		List<Object> changes = new ArrayList<>();
		// Plays the Dart side's receiving end, recording each reported scale and replying with an
		// empty list.
		channel(engine, "FlutterAnimationScaleApi.onAnimationScaleChanged").setMessageHandler((scale, reply) -> {
			changes.add(scale);
			reply.reply(List.of());
		});
		assertEquals(List.of(List.of(0.5)), send(engine, "AnimationScaleApi.getAnimationScale", null));

		send(engine, "AnimationScaleApi.startListening", null);
		Settings.Global.putFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 0f);
		// Idling lets the settings change reach the observer that startListening set up, which
		// then reports 0.0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(List.of(0.0)), changes);
	}

	@Test
	public void cropReturnsTheMiddleSquareScaledDown() throws Exception {
		File photo = new File(mApp.getCacheDir(), "photo.png");
		// A 2000 by 1500 picture. Its middle square is 1500 by 1500, expected back as 1024 by
		// 1024.
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", photo);
		// A running FlutterActivity lets the plugin start the crop activity for a result. The
		// plugin is added after setup.
		FlutterActivity host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
		host.getFlutterEngine().getPlugins().add(new ImageCropperPlugin());
		List<Object> reply = send(host.getFlutterEngine(), "ImageCropperApi.crop", List.of(photo.getPath()));

		Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
		UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
		assertEquals(mApp.getString(R.string.crop_heading), crop.getTitle());
		// Confirms the crop. The activity's result code and intent are then handed back to the
		// host as its activity result.
		crop.findViewById(android.R.id.button1).performClick();
		shadowOf(host).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		File cropped = new File(mApp.getCacheDir(), "cropped_avatar.jpeg");
		// The reply arrives only now, carrying the path of the cropped file in the cache
		// directory.
		assertEquals(List.of(List.of(cropped.getPath())), reply);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decodes only the size, not the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cropped.getPath(), size);
		assertEquals(1024, size.outWidth);
		assertEquals(1024, size.outHeight);
	}
}
