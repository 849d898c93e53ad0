/*
 * Version-2 migration that deletes the board_state preferences file and logs only when a file was
 * actually removed.
 */
package settings.migration

import android.content.Context
import logging.AppLog

class DeleteBoardStateMigration(context: Context) : Migration(context) {
    override val version = 2
    override val enabled = true

    override fun migrate() {
        val deleted = context.deleteSharedPreferences("board_state")
        if (deleted) {
            AppLog.instance.log("Deleted legacy 'board_state' SharedPreferences")
        }
    }
}
