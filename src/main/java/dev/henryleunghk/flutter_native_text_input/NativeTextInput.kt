package dev.henryleunghk.flutter_native_text_input

import android.content.Context
import android.view.View
import android.widget.EditText
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/** The native text input that the Flutter side shows as platform view [viewId]. */
internal class NativeTextInput(
    context: Context,
    viewId: Int,
    creationParams: Map<String?, Any?>,
    channel: MethodChannel
) : PlatformView {
    private val editText = EditText(context)

    override fun getView(): View = editText
}
