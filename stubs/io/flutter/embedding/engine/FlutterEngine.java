/*
 * Stand-in for the Flutter engine (io.flutter.embedding.engine.FlutterEngine). The engine is not
 * served and runs no Dart; see README. It keeps the messenger, the platform view registry and the
 * plugins.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
	private final DartExecutor dartExecutor = new DartExecutor();
	private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
	private final PluginRegistry plugins;

	public FlutterEngine(Context context) {
		plugins = new PluginRegistry(
				new FlutterPluginBinding(context.getApplicationContext(), dartExecutor, platformViewRegistry));
	}

	public PluginRegistry getPlugins() {
		return plugins;
	}

	/** The Dart side's end of the plugins' channels. */
	public DartExecutor getDartExecutor() {
		return dartExecutor;
	}

	public PlatformViewRegistry getPlatformViewRegistry() {
		return platformViewRegistry;
	}

	/** Detaches the plugins; the engine is not used again. */
	public void destroy() {
		plugins.removeAll();
	}
}
