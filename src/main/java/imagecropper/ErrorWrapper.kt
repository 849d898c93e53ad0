package imagecropper

import android.util.Log

object ErrorWrapper {
  @Suppress("unchecked_cast")
  fun wrapThrowable(error : Throwable) : List<Any?> {
    return wrapError(error)
  }

  @Suppress("unchecked_cast")
  fun wrapReply(value : Any?) : List<Any?> {
    return wrapValue(value)
  }

  @Suppress("unchecked_cast")
  fun wrapError(exception: Throwable): List<Any?> {
    // A FlutterError keeps its own code, message and details; any other throwable reports its
    // class name, text and stack trace.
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

  @Suppress("unchecked_cast")
  fun wrapValue(value : Any?) : List<Any?> {
    // A success is a one-element list, while errors are three-element lists.
    return listOf(value)
  }
}
