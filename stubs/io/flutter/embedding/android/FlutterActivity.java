/*
 * Stand-in for Flutter's host activity (io.flutter.embedding.android.FlutterActivity). The engine
 * is not served and runs no Dart (see README), so this host shows no Flutter view: it makes the
 * engine, attaches it, has it configured and hands it the activity's results.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
	private FlutterEngine engine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engine = new FlutterEngine(this);
		if (shouldAttachEngineToActivity()) {
			engine.getPlugins().attachToActivity(this);
		}
		configureFlutterEngine(engine);
	}

	/** Adds the app's plugins to the engine; this host adds none itself. */
	public void configureFlutterEngine(FlutterEngine flutterEngine) {
	}

	/** Handles the Flutter side's request to leave; false lets the host finish. */
	public boolean popSystemNavigator() {
		return false;
	}

	/** Whether the engine's plugins are attached to this activity. */
	public boolean shouldAttachEngineToActivity() {
		return true;
	}

	public FlutterEngine getFlutterEngine() {
		return engine;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (engine != null) {
			engine.getPlugins().onActivityResult(requestCode, resultCode, data);
		}
	}

	/** With no Dart routes to pop, back is the Flutter side's request to leave. */
	@Override
	public void onBackPressed() {
		if (!popSystemNavigator()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (engine != null) {
			engine.getPlugins().detachFromActivity();
			engine.destroy();
		}
		super.onDestroy();
	}
}
