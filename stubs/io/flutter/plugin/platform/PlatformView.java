/*
 * Stand-in for Flutter's PlatformView. The Flutter engine is not served; see README.
 */
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view that the Flutter side shows among its own widgets. */
public interface PlatformView {
	View getView();
}
