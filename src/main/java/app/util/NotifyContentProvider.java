/*
 * A ContentProvider that stores no data. insert, delete and update only broadcast a change on the
 * given URI to any registered ContentObservers, then return null or 0. query and getType return
 * null.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class NotifyContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // getContext is available once the provider has been created. A null observer argument
        // means no observer is excluded from the notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return  null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        getContext().getContentResolver().notifyChange(uri, null);
        return  0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        getContext().getContentResolver().notifyChange(uri, null);
        return 0;
    }
}
