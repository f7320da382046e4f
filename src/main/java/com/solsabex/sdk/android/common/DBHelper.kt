/*
 * Opens sdk.db at schema version 1, and SQLiteOpenHelper calls onCreate to make the System table
 * of text key/value pairs only when the file is new; AnalyticsTest reads that table through a
 * fresh helper.
 */
package com.solsabex.sdk.android.common

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's database; its System table keeps key/value pairs, such as the device id.
 */
class DBHelper(context: Context, factory: SQLiteDatabase.CursorFactory?) :
    SQLiteOpenHelper(context, "sdk.db", factory, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE System (key TEXT, value TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
