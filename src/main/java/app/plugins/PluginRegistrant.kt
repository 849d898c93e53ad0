package app.plugins

import io.flutter.embedding.engine.plugins.PluginRegistry
import pelvelix.PelveLixPlugin

/** Registers the plugins that the host's own code does not add: the native text input view. */
object PluginRegistrant {
    fun register(registry: PluginRegistry) {
        registry.add(PelveLixPlugin())
    }
}
