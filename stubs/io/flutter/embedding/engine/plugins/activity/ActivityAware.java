/*
 * Stand-in for Flutter's ActivityAware. The Flutter engine is not served; see README.
 */
package io.flutter.embedding.engine.plugins.activity;

/** A plugin told when the engine's host activity comes and goes. */
public interface ActivityAware {
	void onAttachedToActivity(ActivityPluginBinding binding);

	void onDetachedFromActivityForConfigChanges();

	void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

	void onDetachedFromActivity();
}
