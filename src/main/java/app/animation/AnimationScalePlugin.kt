package app.animation

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings

class AnimationScalePlugin : c9.a_2, AnimationScaleApi {
  private var context: Context? = null
  private var channel: AnimationScaleFlutterApi? = null
  private var observer: ContentObserver? = null

  override fun startListening() {
    // Repeated calls keep a single observer registered.
    if (observer == null) {
      observer =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
          override fun onChange(selfChange: Boolean) {
            // Sends the current scale read again; the reply is ignored.
            channel?.onAnimationScaleChanged(getAnimationScale()) { _ -> }
          }
        }
      // Only the exact scale setting is observed, not descendant URIs.
      context?.contentResolver?.registerContentObserver(Settings.Global.getUriFor(Settings.Global.TRANSITION_ANIMATION_SCALE), false, observer!!)
    }
  }

  override fun getAnimationScale() : Double {
    // Defaults to 1.0 when the setting is absent; 0 means animations are off.
    return Settings.Global.getFloat(context?.contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f).toDouble()
  }

  override fun stopListening() {
    observer?.let {
      context?.contentResolver?.unregisterContentObserver(it)
      // Cleared so a later startListening registers afresh.
      observer = null
    }
  }

  override fun onAttachedToEngine(binding: c9.a_2.b_2) {
    AnimationScaleApi.setUp(binding.b(), this)
    channel = AnimationScaleFlutterApi(binding.b())
    context = binding.a()
  }

  override fun onDetachedFromEngine(binding: c9.a_2.b_2) {
    // Unregisters while the context is still set, before it is cleared below.
    stopListening()
    AnimationScaleApi.setUp(binding.b(), null)
    channel = null
    context = null
  }
}
