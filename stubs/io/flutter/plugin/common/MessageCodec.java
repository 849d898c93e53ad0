/*
 * Stand-in for Flutter's MessageCodec under its own name. The Flutter engine is not served; see
 * README. It is the same thing as k9.h_2, the name the rest of the app's code uses.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> extends k9.h_2<T> {
}
