package app.util;

import a.b.h0;
import a.b.i0;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stores nothing. Writes only notify observers of the given uri.
 */
public class NotifyContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Returning false reports that creation did not succeed.
        return false;
    }

    @i0
    @Override
    public Cursor query(@h0 Uri uri, @i0 String[] projection,
                        @i0 String selection, @i0 String[] selectionArgs, @i0 String sortOrder) {
        // Queries always return null, so callers must not rely on a cursor.
        return null;
    }

    @i0
    @Override
    public String getType(@h0 Uri uri) {
        return null;
    }

    @i0
    @Override
    public Uri insert(@h0 Uri uri, @i0 ContentValues values) {
        // Observers registered on this uri are told it changed, even though nothing was inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        return  null;
    }

    @Override
    public int delete(@h0 Uri uri, @i0 String selection, @i0 String[] selectionArgs) {
        getContext().getContentResolver().notifyChange(uri, null);
        // Reports 0 rows affected, whatever the arguments.
        return  0;
    }

    @Override
    public int update(@h0 Uri uri, @i0 ContentValues values, @i0 String selection, @i0 String[] selectionArgs) {
        getContext().getContentResolver().notifyChange(uri, null);
        return 0;
    }
}
