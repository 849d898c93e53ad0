package app.host

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The host's plugin: it has no channel of its own, so attaching it to the engine and detaching it
 * do nothing.
 */
class HostPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
