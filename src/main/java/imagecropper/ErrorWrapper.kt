/*
 * Turns a reply value into a one-element list, or an error into a three-element list of code,
 * message and details, for sending back to Dart.
 */
package imagecropper

import android.util.Log

object ErrorWrapper {
  fun wrapThrowable(error : Throwable) : List<Any?> {
    return wrapError(error)
  }

  fun wrapReply(value : Any?) : List<Any?> {
    return wrapValue(value)
  }

  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is FlutterError) {
      listOf(
        exception.code,
        exception.message,
        exception.details
      )
    } else {
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }

  fun wrapValue(value : Any?) : List<Any?> {
    return listOf(value)
  }
}
