/*
 * Stand-in for Flutter's ActivityPluginBinding. The Flutter engine is not served; see README.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** The host activity, and the plugins listening to the results of the activities it starts. */
public class ActivityPluginBinding {
	private final Activity activity;
	private final Set<ActivityResultListener> listeners = new LinkedHashSet<>();

	public ActivityPluginBinding(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void addActivityResultListener(ActivityResultListener listener) {
		listeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultListener listener) {
		listeners.remove(listener);
	}

	/** Hands the host's activity result to every listener; true when one of them handled it. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		for (ActivityResultListener listener : new ArrayList<>(listeners)) {
			handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
		}
		return handled;
	}
}
