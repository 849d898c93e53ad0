/*
 * Creates a NativeTextInput view for each Flutter request, passing it the decoded creation map and
 * a method channel on the binding's messenger.
 */
package dev.henryleunghk.flutter_native_text_input

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class NativeTextInputFactory(binding: FlutterPluginBinding) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    private val messenger = binding.binaryMessenger
    /**
     * Reassigned on every create call, so it holds only the channel of the most recently created
     * view.
     */
    private lateinit var channel: MethodChannel

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Null or non-map args make this cast throw.
        @Suppress("UNCHECKED_CAST")
        val params = args as Map<String?, Any?>
        // Each view gets its own method channel, keyed by its view id
        val channelName = "flutter_native_text_input" + viewId
        channel = MethodChannel(messenger, channelName)
        // A null context throws here.
        return NativeTextInput(context!!, viewId, params, channel)
    }
}
