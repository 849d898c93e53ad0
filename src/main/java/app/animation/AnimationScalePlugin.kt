/*
 * Flutter plugin that serves the animation scale calls and pushes changes back. Attaching stores
 * the application context, the outgoing channel and itself as handler. startListening then
 * observes the global transition animation scale on the main thread, sending each new value to
 * Flutter. Detaching undoes all of this.
 */
package app.animation

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import io.flutter.embedding.engine.plugins.FlutterPlugin

class AnimationScalePlugin : FlutterPlugin, AnimationScaleApi {
  private var context: Context? = null
  private var channel: AnimationScaleFlutterApi? = null
  private var observer: ContentObserver? = null

  override fun startListening() {
    // Repeated startListening calls keep a single observer.
    if (observer == null) {
      observer =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
          override fun onChange(selfChange: Boolean) {
            channel?.onAnimationScaleChanged(getAnimationScale()) { _ -> }
          }
        }
      context?.contentResolver?.registerContentObserver(Settings.Global.getUriFor(Settings.Global.TRANSITION_ANIMATION_SCALE), false, observer!!)
    }
  }

  override fun getAnimationScale() : Double {
    // Falls back to 1.0 when the setting is absent.
    return Settings.Global.getFloat(context?.contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f).toDouble()
  }

  override fun stopListening() {
    observer?.let {
      context?.contentResolver?.unregisterContentObserver(it)
      // Clearing the field lets a later startListening register afresh.
      observer = null
    }
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    AnimationScaleApi.setUp(binding.binaryMessenger, this)
    channel = AnimationScaleFlutterApi(binding.binaryMessenger)
    context = binding.applicationContext
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Runs while context is still set, so the observer can still be unregistered.
    stopListening()
    AnimationScaleApi.setUp(binding.binaryMessenger, null)
    channel = null
    context = null
  }
}
