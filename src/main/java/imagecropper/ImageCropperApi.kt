package imagecropper

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
* Message interface between Dart and Kotlin
*/

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface ImageCropperApi {
  fun crop(imagePath: String, callback: (Result<String?>) -> Unit)

  companion object {
    /** The codec used by the ImageCropperApi. */
    val codec: MessageCodec<Any?> by lazy {
      ImageCropperCodec
    }
    /**
     * Sets up an instance of `ImageCropperApi` to handle messages through the `binaryMessenger`.
     */
    fun setUp(binaryMessenger: BinaryMessenger, api: ImageCropperApi?, messageChannelSuffix: String = "") {
      // A non-empty suffix is added after a dot, e.g. "x" gives "...crop.x"; an empty suffix
      // leaves the name unchanged.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.wordfeud.ImageCropperApi.crop$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The first list element must be the image path string, or this cast throws.
            val imagePathArg = args[0] as String
            api.crop(imagePathArg) { result: Result<String?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(ErrorWrapper.wrapThrowable(error))
              } else {
                val data = result.getOrNull()
                reply.reply(ErrorWrapper.wrapReply(data))
              }
            }
          }
        } else {
          // A null api removes the handler, so the channel stops answering crop calls.
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
