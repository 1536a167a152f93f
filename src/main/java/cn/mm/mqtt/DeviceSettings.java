package cn.mm.mqtt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DeviceSettings extends ContentProvider {

    public static final String AUTOHORITY = "cn.mm.mqtt.provider";
    public static final int User_Code = 1;

    private static final UriMatcher mMatcher;
    private Context mContext;

    static {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the path "user" maps to a table; any other URI matches NO_MATCH.
        mMatcher.addURI(AUTOHORITY, "user", User_Code);
    }

    DBHelper mDbHelper = null;
    SQLiteDatabase db = null;

    @Override
    public boolean onCreate() {
        this.mContext = this.getContext();
        mDbHelper = new DBHelper(this.getContext());
        // Opening the database here creates the table through DBHelper.onCreate on first run. This
        // one handle then serves every query and insert.
        db = mDbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String table = getTableName(uri);
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * 插入
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTableName(uri);
        String[] projection = { "_id" };
        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(1) };
        // Looks for the row with _id 1. If it exists, it is updated with the new values; otherwise
        // a new row is inserted. Repeated inserts therefore keep a single settings row instead of
        // adding more.
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, null, null);
        if (cursor.getCount() > 0) {
            db.update(table, values, selection, selectionArgs);
        } else {
            db.insert(table, null, values);
        }
        cursor.close();
        // Tells observers registered on this URI to query again.
        mContext.getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    private String getTableName(Uri uri) {
        int url = mMatcher.match(uri);
        switch (url) {
            case User_Code:
                return DBHelper.USER_TABLE_NAME;
            default:
                break;
        }
        // An unmatched URI gives a null table name.
        return null;
    }
}
