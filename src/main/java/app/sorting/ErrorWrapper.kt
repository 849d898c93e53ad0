package app.sorting

import android.util.Log

/** Converts thrown errors into the list form used for error replies to Dart. */
object ErrorWrapper {

    /** Returns the provided [error] as a [List] with elements suitable for replying to Dart. */
    fun wrapError(error: Throwable): List<Any?> = errorToList(error)

    /**
     * Both branches give three entries: code, message and details. Other errors use the class
     * simple name as code, such as "IllegalStateException", and put the cause and stack trace in
     * details.
     */
    fun errorToList(error: Throwable): List<Any?> = when (error) {
        is ApiError -> listOf(error.code, error.message, error.details)
        else -> listOf(
            error.javaClass.simpleName,
            error.toString(),
            "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
        )
    }

}
