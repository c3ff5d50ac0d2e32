/*
 * Checks that DBUtils.isTableExists reports a table only once ORMLite has created it, using a
 * fresh in-memory SQLite database under Robolectric with a plain Application, so the app's own
 * Application class does not start.
 */
package com.eldevo.facilities.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.eldevo.facilities.models.Domain
import com.j256.ormlite.android.AndroidConnectionSource
import com.j256.ormlite.table.TableUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DBUtilsTest {

    @Test
    fun isTableExistsSeesOnlyCreatedTables() {
        // A null path gives an in-memory database, so every run starts with no tables at all.
        val database = SQLiteDatabase.create(null)
        assertFalse(DBUtils.isTableExists(Domain.TABLE_DOMAINS, database))
        // The table is created through a connection source over this same database object; that is
        // why the second check can see it.
        TableUtils.createTableIfNotExists(AndroidConnectionSource(database), Domain::class.java)
        assertTrue(DBUtils.isTableExists(Domain.TABLE_DOMAINS, database))
    }
}
