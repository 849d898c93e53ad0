package app.core

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The app's core plugin: it has no channel of its own, so attaching it to the engine and detaching
 * it do nothing.
 */
class CorePlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
