/*
 * Base for versioned settings migrations: each subclass supplies a version, an enabled flag and
 * migrate, with lazily opened default preferences.
 */
package settings.migration

import android.content.Context
import android.preference.PreferenceManager
import android.content.SharedPreferences

abstract class Migration(
    protected val context: Context,
) {
    abstract val version: Int
    abstract val enabled: Boolean

    protected val defaultPrefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    abstract fun migrate()
}
