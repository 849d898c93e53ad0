/*
 * Runs each enabled migration whose version is above the stored migration version, in list order,
 * and records progress in the default preferences.
 */
package settings.migration

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.edit
import logging.AppLog

class MigrationRunner(context: Context) {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val migrations: List<Migration>

    init {
        // Keep this list in ascending version order; checkVersionOrder asserts it.
        migrations = listOf(
            IntToLongMigration(context),
            DeleteBoardStateMigration(context),
            ThirdMigration(context),
        )
    }

    fun runMigrations() {
        checkVersionOrder()
        // The version is stored as a Long and read as 0 when absent, so on first start every
        // enabled migration is pending.
        val currentVersion = prefs.getLong(MIGRATION_VERSION, 0L).toInt()
        val pending = migrations.filter { it.version > currentVersion && it.enabled }
        pending.forEach { migration ->
            migration.migrate()
            AppLog.instance.info("Applied migration ${migration::class.java.simpleName} (version=${migration.version})")
            // Progress is saved after each migration, so an exception stops later ones and the
            // next run resumes after the last success. For example, from stored 1, version 2 runs
            // and 2 is stored.
            if (migration.version > currentVersion) {
                prefs.edit {
                    putLong(MIGRATION_VERSION, migration.version.toLong())
                }
            }
        }
    }

    private fun checkVersionOrder() {
        val versions = migrations.map { it.version }
        // Migrations are expected in ascending version order
        assert(versions == versions.sorted())
    }

    companion object {
        private const val MIGRATION_VERSION = "migration_version"
    }
}
