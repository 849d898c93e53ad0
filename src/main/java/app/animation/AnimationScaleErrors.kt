package app.animation

import android.util.Log

/** Returns [exception] as the three-element list (code, message, details) of an error reply. */
fun wrapError(exception: Throwable): List<Any?> {
  return if (exception is AnimationScaleException) {
    listOf(exception.code, exception.message, exception.details)
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}

/** The error of a message to Flutter that got no reply on [channelName]. */
fun createConnectionError(channelName: String): AnimationScaleException {
  return AnimationScaleException("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
