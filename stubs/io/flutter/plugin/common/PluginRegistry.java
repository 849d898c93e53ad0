/*
 * Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry, of which the app's code uses
 * only the activity result listener. The Flutter engine is not served; see README.
 */
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
	/** Gets the results of the activities started by the host; true when it handled the result. */
	interface ActivityResultListener {
		boolean onActivityResult(int requestCode, int resultCode, Intent data);
	}
}
