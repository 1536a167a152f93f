/*
 * Creates and opens the finch.db SQLite database. Its only table, settings, holds deviceId,
 * password and uid columns behind an autoincrement _id, and DeviceSettings reads and writes it.
 */
package cn.mm.mqtt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String USER_TABLE_NAME = "settings";

    private static final String DATABASE_NAME = "finch.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the statement run without error when the table already exists.
        String CREATE_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "deviceId TEXT, "
                + "password TEXT, "
                + "uid TEXT"
                + ")";
        db.execSQL(CREATE_SETTINGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
