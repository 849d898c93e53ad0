/*
 * Keeps the platform view type string in one shared internal object.
 */
package dev.henryleunghk.flutter_native_text_input

internal object NativeTextInputConstants {
    val viewType: String = "PelveLix"
}
