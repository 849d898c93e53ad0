/*
 * Stand-in for Flutter's FlutterPlugin under its own name. The Flutter engine is not served; see
 * README. It is the same thing as c9.a_2, the name the rest of the app's code uses, so the engine's
 * one registry takes both: the registry's calls with the c9.a_2.b_2 binding reach the methods here,
 * whose binding is that same binding under its own name.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin extends c9.a_2 {
	void onAttachedToEngine(FlutterPluginBinding binding);

	void onDetachedFromEngine(FlutterPluginBinding binding);

	@Override
	default void onAttachedToEngine(c9.a_2.b_2 binding) {
		onAttachedToEngine((FlutterPluginBinding) binding);
	}

	@Override
	default void onDetachedFromEngine(c9.a_2.b_2 binding) {
		onDetachedFromEngine((FlutterPluginBinding) binding);
	}

	class FlutterPluginBinding extends c9.a_2.b_2 {
		private final BinaryMessenger binaryMessenger;
		private final PlatformViewRegistry platformViewRegistry;

		public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger,
				PlatformViewRegistry platformViewRegistry) {
			super(applicationContext, binaryMessenger);
			this.binaryMessenger = binaryMessenger;
			this.platformViewRegistry = platformViewRegistry;
		}

		public BinaryMessenger getBinaryMessenger() {
			return binaryMessenger;
		}

		public PlatformViewRegistry getPlatformViewRegistry() {
			return platformViewRegistry;
		}
	}
}
