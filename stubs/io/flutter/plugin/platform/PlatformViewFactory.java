/*
 * Stand-in for Flutter's PlatformViewFactory. The Flutter engine is not served; see README.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/** Makes the platform views of one view type; createArgsCodec decodes their creation arguments. */
public abstract class PlatformViewFactory {
	private final MessageCodec<Object> createArgsCodec;

	public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
		this.createArgsCodec = createArgsCodec;
	}

	public abstract PlatformView create(Context context, int viewId, Object args);
}
