/*
 * At startup the application calls setUpHooks, then setUpServices, which imports legacy
 * preferences before running the migrations.
 */
package com.ixnetor.wordfeud

import android.app.Application
import settings.migration.LegacyPrefsImporter
import settings.migration.MigrationRunner

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        setUpHooks()
        setUpServices()
    }

    fun setUpHooks() {
    }

    fun setUpServices() {
        LegacyPrefsImporter(this).importFreePreferences()
        MigrationRunner(this).runMigrations()
    }
}
