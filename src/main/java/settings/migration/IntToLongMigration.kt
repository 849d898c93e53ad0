/*
 * Rewrites four known default-preference keys from Int to Long values, leaving absent keys and
 * values of other types untouched.
 */
package settings.migration

import android.content.Context

class IntToLongMigration(
    context: Context,
) : Migration(context) {
    override val version = 1
    override val enabled = true

    companion object {
        private val keysToConvert = listOf(
            "default_board_layout",
            "default_dictionary",
            "move_count",
            "reveal_tiles_show_count",
        )
    }

    override fun migrate() {
        val editor = defaultPrefs.edit()
        val allPrefs = defaultPrefs.all
        keysToConvert.forEach { key ->
            if (allPrefs.containsKey(key)) {
                val value = allPrefs[key]
                if (value is Int) {
                    // putLong replaces the stored Int under the same key, e.g. move_count stored
                    // as 5 becomes 5L.
                    editor.putLong(key, value.toLong())
                }
            }
        }
        // The edits are applied asynchronously as one batch after the loop.
        editor.apply()
    }
}
