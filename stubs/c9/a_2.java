/*
 * Stand-in for Flutter's FlutterPlugin (io.flutter.embedding.engine.plugins.FlutterPlugin), under
 * the names the app's code uses for it: b_2 is its binding, a() the application context and b()
 * the engine's messenger. The Flutter engine is not served; see README.
 */
package c9;

import android.content.Context;

/** A plugin the engine's registry attaches to the engine and, when the engine goes, detaches. */
public interface a_2 {
	void onAttachedToEngine(b_2 binding);

	void onDetachedFromEngine(b_2 binding);

	/** What an engine hands its plugins. */
	class b_2 {
		private final Context context;
		private final io.flutter.plugin.common.BinaryMessenger messenger;

		public b_2(Context context, io.flutter.plugin.common.BinaryMessenger messenger) {
			this.context = context;
			this.messenger = messenger;
		}

		public Context a() {
			return context;
		}

		public io.flutter.plugin.common.BinaryMessenger b() {
			return messenger;
		}
	}
}
