/*
 * Copies a fixed set of account and game-default settings from the free edition's default
 * preferences into this app's own. importFreePreferences first checks shouldImport, then
 * migrateFromFreeVersion opens the free edition's preferences through a package context and copies
 * them with copyPreferences. Both preference handles are lazy, so the free package is looked up at
 * most once per instance.
 */
package settings.migration

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import logging.AppLog

class LegacyPrefsImporter(
    private val context: Context,
) {
    /**
     * Acts as a whitelist for copyPreferences: only preferences whose names match one of these
     * keys are copied, and everything else in the free edition's file is left behind.
     */
    enum class PrefKey(val key: String) {
        USER_ID("userid"),
        USERNAME("username"),
        EMAIL("email"),
        PASSWORD("password"),
        AUTH_TOKEN("auth_token"),
        FACEBOOK_ACCESS_TOKEN("fb_access_token"),
        FACEBOOK_USER_ID("facebook_user_id"),
        FACEBOOK_FIRST_NAME("facebook_first_name"),
        FACEBOOK_MIDDLE_NAME("facebook_middle_name"),
        FACEBOOK_LAST_NAME("facebook_last_name"),
        DEFAULT_BOARD_TYPE("default_board_layout"),
        DEFAULT_RULESET("default_dictionary"),
        USER_CREATION_DATE("creation_date"),
        AVATAR_UPDATED("avatar_updated"),
        IS_GUEST("is_guest"),
        INITIAL_LOGIN_SUCCEEDED("initial_login_succeeded");
    }

    /**
     * Derived by replacing the suffix, so a package name ending in .full becomes the same name
     * ending in .free.
     */
    private val freePackageName: String by lazy {
        val fullPackage = "com.example.wordgame.full"
        fullPackage.replace(".full", ".free")
    }

    /**
     * Uses the same file name as the default preferences, which is the package name plus
     * _preferences.
     */
    private val localPrefs: SharedPreferences by lazy {
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Null when the free package is missing or cannot be opened, and being lazy, that null is kept
     * for the life of this instance.
     */
    private val freePrefs: SharedPreferences? by lazy {
        val context = createFreePackageContext(context) ?: return@lazy null
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    }

    private fun copyPreferences(src: SharedPreferences, dst: SharedPreferences) {
        val allowedKeys = PrefKey.values().mapTo(mutableSetOf()) { it.key }
        val editor = dst.edit()
        src.all.forEach { (key, value) ->
            if (key in allowedKeys) {
                // Each value is written back with its own type, and string sets or any other type
                // fall to the empty branch and are not copied. A key that already exists in dst is
                // overwritten.
                when (value) {
                    is String -> editor.putString(key, value)
                    is Int -> editor.putInt(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    else -> {} // ignore unsupported types
                }
            }
        }
        editor.apply()
    }

    /**
     * Returns false only when the free preferences cannot be opened, and true once the copy has
     * been queued.
     */
    fun migrateFromFreeVersion(): Boolean {
        val src = freePrefs ?: return false
        copyPreferences(src, localPrefs)
        return true
    }

    fun importFreePreferences() {
        if (!shouldImport()) {
            return
        }
        if (migrateFromFreeVersion()) {
            AppLog.instance.info("Imported preferences from free version")
        }
    }

    private fun shouldImport(): Boolean {
        // Always true in this build
        val isFull = "full" == "full"
        if (!isFull) return false
        // If the local preferences already hold the initial-login key, whatever its value, nothing
        // is imported.
        val shouldNotImport = localPrefs.contains(PrefKey.INITIAL_LOGIN_SUCCEEDED.key)
        if (shouldNotImport) return false
        return freePrefs != null
    }

    private fun createFreePackageContext(context: Context): Context? {
        return try {
            context.createPackageContext(freePackageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null // Package is not installed
        } catch (e: SecurityException) {
            null // Can't access the package
        }
    }
}
