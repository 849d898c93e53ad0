/*
 * Builds the view factory when attached to a Flutter engine and registers it under the
 * "flutter_native_text_input" view type string, so platform views of that type are created through
 * it.
 */
package dev.henryleunghk.flutter_native_text_input

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding

/** Flutter plugin that registers the native text input view factory. */
public class NativeTextInputPlugin : FlutterPlugin {
    private lateinit var factory: NativeTextInputFactory

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        factory = NativeTextInputFactory(binding)
        binding.platformViewRegistry.registerViewFactory("flutter_native_text_input", factory)
    }

    /**
     * Nothing is unregistered or released on detach.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {}
}
