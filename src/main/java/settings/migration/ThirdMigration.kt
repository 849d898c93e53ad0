package settings.migration

import android.content.Context

/**
 * The third migration of [MigrationRunner]'s list (version 3, after [DeleteBoardStateMigration]).
 * It changes nothing and stays disabled: it is never applied, and version 3 is not recorded as done.
 */
class ThirdMigration(context: Context) : Migration(context) {
    override val version = 3
    override val enabled = false

    override fun migrate() {
    }
}
