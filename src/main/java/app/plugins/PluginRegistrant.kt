package app.plugins

import dev.henryleunghk.flutter_native_text_input.NativeTextInputPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry

/** Registers the plugins that the host's own code does not add: the native text input view. */
object PluginRegistrant {
    fun register(registry: PluginRegistry) {
        registry.add(NativeTextInputPlugin())
    }
}
