// Part of the phone's stand-in (tests and the start command only): the contacts table in SQLite.
// Holds what is inserted, answers queries with the caller's selection and order, and updates a
// contact's custom ringtone through its contact uri.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " has_phone_number INTEGER, custom_ringtone TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Android's LOCALIZED collation belongs to its own SQLite build; NOCASE orders names alike here.
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
        return db.query("contacts", projection, selection, selectionArgs, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert("contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the ringtone is written and the selection ignored; Android's provider applies both.
        ContentValues ringtone = new ContentValues();
        ringtone.put(Contacts.CUSTOM_RINGTONE, values.getAsString(Contacts.CUSTOM_RINGTONE));
        return db.update("contacts", ringtone, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
