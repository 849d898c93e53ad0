/*
 * Stand-in for Flutter's BinaryMessenger under its own name. The Flutter engine is not served; see
 * README. It is the same thing as k9.b_2, the name the rest of the app's code uses, so the one
 * messenger of the engine serves both.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger extends k9.b_2 {
}
