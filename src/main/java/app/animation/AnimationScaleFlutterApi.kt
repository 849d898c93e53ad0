package app.animation

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class AnimationScaleFlutterApi(
  private val binaryMessenger: k9.b_2,
  private val messageChannelSuffix: String = ""
) {
  companion object {
    val codec: k9.h_2<Any?> by lazy { AnimationScaleCodec }
  }
  /** Called when the animation scale changes. */
  fun onAnimationScaleChanged(scale: Double, callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName: String = "dev.flutter.pigeon.wordfeud.FlutterAnimationScaleApi.onAnimationScaleChanged$separatedMessageChannelSuffix"
    val channel = k9.a_2<Any?>(binaryMessenger, channelName, codec)
    channel.d(listOf(scale)) {
      if (it is List<*>) {
        // More than one item is an error: code, message, details; a single item is success.
        if (it.size > 1) {
          callback(Result.failure(AnimationScaleException(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // A non-list reply, including null, is treated as a connection failure on this channel.
        callback(Result.failure(createConnectionError(channelName)))
      }
    }
  }
}
