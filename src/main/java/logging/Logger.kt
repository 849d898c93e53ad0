package logging

import android.util.Log
import com.ixnetor.wordfeud.lib.WordFeudConfig

/**
 * The log of the push handler, written to the Android log. Callers build their debug and warning
 * text only when level is above 0, which it is in debug builds.
 */
object Logger {
    private const val TAG = "WordFeud"

    var level: Int = if (WordFeudConfig.DEBUG) 1 else 0

    /** Info messages go through here. */
    val tree = Tree()

    fun debug(tag: String?, message: String) {
        Log.d(tag ?: TAG, message)
    }

    fun warn(tag: String?, message: String) {
        Log.w(tag ?: TAG, message)
    }

    fun error(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    class Tree {
        fun info(message: String) {
            Log.i(TAG, message)
        }
    }
}
