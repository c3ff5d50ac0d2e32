package com.eldevo.facilities.database

import android.database.sqlite.SQLiteDatabase

object DBUtils {
    /**
     * Matches tbl_name exactly through a bound parameter; any schema row naming the table counts
     * as existing.
     */
    fun isTableExists(tableName: String, database: SQLiteDatabase): Boolean {
        val cursor = database.rawQuery(
            "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
            arrayOf(tableName)
        )
        cursor.use {
            if (it != null) {
                if (it.count > 0) return true
                else return false
            }
            return false
        }
    }

    /** Row key from two ids: the first in the high 32 bits, the second in the low 32, so it is unique per pair. */
    fun keyOf(first: Int, second: Int): Long = (first.toLong() shl 32) or (second.toLong() and 0xFFFFFFFFL)
}
