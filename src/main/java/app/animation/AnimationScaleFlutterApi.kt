/*
 * Sends animation scale changes from Kotlin to Flutter: each call builds a channel named with the
 * optional suffix, sends the scale as a one-element list and turns the reply into a Result for the
 * callback.
 */
package app.animation

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class AnimationScaleFlutterApi(
  private val binaryMessenger: BinaryMessenger,
  private val messageChannelSuffix: String = ""
) {
  companion object {
    val codec: MessageCodec<Any?> by lazy { AnimationScaleCodec }
  }
  /** Called when the animation scale changes. */
  fun onAnimationScaleChanged(scale: Double, callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName: String = "dev.flutter.pigeon.wordfeud.FlutterAnimationScaleApi.onAnimationScaleChanged$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(scale)) {
      if (it is List<*>) {
        // A list longer than one is an error reply, read as code, message and details; any other
        // list is success, and a non-list reply such as null becomes a connection error.
        if (it.size > 1) {
          callback(Result.failure(AnimationScaleException(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(createConnectionError(channelName)))
      }
    }
  }
}
