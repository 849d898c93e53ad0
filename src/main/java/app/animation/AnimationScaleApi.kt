/*
 * Exposes three host calls to Flutter: reading the current transition animation scale, and
 * starting or stopping change notifications. setUp builds one BasicMessageChannel per call on the
 * given messenger. Each channel name is a fixed prefix, the method name and an optional suffix,
 * and all three channels share AnimationScaleCodec. Each handler calls the supplied implementation
 * and replies with a list. Passing null instead of an implementation removes the handlers. setUp
 * must run before Flutter sends on these channels.
 */
package app.animation

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface AnimationScaleApi {
  /** Start listening to animation scale changes. */
  fun startListening()
  /** Get current animation scale. */
  fun getAnimationScale(): Double
  /** Stop listening to animation scale changes. */
  fun stopListening()

  companion object {
    val codec: MessageCodec<Any?> by lazy { AnimationScaleCodec }

    /** Sets up an instance of `AnimationScaleApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: AnimationScaleApi?, messageChannelSuffix: String = "") {
      // A suffix of "tablet" gives names ending in ".tablet", while an empty suffix leaves them
      // bare, so both sides must use the same suffix.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
      run {
        val channel =
          BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.wordfeud.AnimationScaleApi.getAnimationScale$separatedMessageChannelSuffix",
            codec,
          )
        if (api != null) {
          // A successful call replies with a one-element list holding the value; a Throwable is
          // handed to wrapError, and its list is sent instead.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> =
              try {
                listOf(api.getAnimationScale())
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            reply.reply(wrapped)
          }
        } else {
          // Clearing the handler detaches this channel from any earlier implementation.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
          BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.wordfeud.AnimationScaleApi.startListening$separatedMessageChannelSuffix",
            codec,
          )
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> =
              try {
                api.startListening()
                // A one-element list holding null marks success for a call that returns nothing.
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
          BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.wordfeud.AnimationScaleApi.stopListening$separatedMessageChannelSuffix",
            codec,
          )
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> =
              try {
                api.stopListening()
                listOf(null)
              } catch (exception: Throwable) {
                wrapError(exception)
              }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
