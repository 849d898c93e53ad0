/*
 * Stand-in for Flutter's host activity (io.flutter.embedding.android.FlutterActivity), under the
 * names the app's code uses for it: i(engine) configures the engine, a() answers the Flutter side's
 * request to leave, m() says whether the engine attaches to this activity. The engine is not served
 * and runs no Dart (see README), so this host shows no Flutter view: it makes the engine, attaches
 * it, has it configured and hands it the activity's results.
 */
package w8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class e_2 extends Activity {
	private FlutterEngine engine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engine = new FlutterEngine(this);
		if (m()) {
			engine.getPlugins().attachToActivity(this);
		}
		i(engine);
	}

	/** Adds the app's plugins to the engine; this host adds none itself. */
	public void i(FlutterEngine flutterEngine) {
	}

	/** Handles the Flutter side's request to leave; false lets the host finish. */
	public boolean a() {
		return false;
	}

	/** Whether the engine's plugins are attached to this activity. */
	public boolean m() {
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
		if (!a()) {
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
