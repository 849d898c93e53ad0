package logging

import android.util.Log

/**
 * The app's log of its start-up work (preference import, migrations), written to the Android log.
 */
class AppLog private constructor() {

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    companion object {
        private const val TAG = "WordFeud"

        val instance = AppLog()
    }
}
