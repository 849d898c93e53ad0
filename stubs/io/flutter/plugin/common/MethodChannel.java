/*
 * Stand-in for Flutter's MethodChannel. The Flutter engine is not served; see README. The app's
 * code only names a channel with it, so it holds just its messenger and name.
 */
package io.flutter.plugin.common;

public class MethodChannel {
	private final BinaryMessenger messenger;
	private final String name;

	public MethodChannel(BinaryMessenger messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}
}
