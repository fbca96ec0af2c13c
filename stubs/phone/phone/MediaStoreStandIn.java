// Part of the phone's stand-in (tests and the start command only): the media store's audio table,
// made on each query from the audio files of one folder, read with ffprobe; SQLite applies the
// caller's selection, arguments and order.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    File folder;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, duration INTEGER, _data TEXT, _size INTEGER, is_music INTEGER,"
                + " mime_type TEXT, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db.delete("audio", null, null);
        File[] files = folder == null ? null : folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Map<String, String> info = Ffprobe.probe(file.getPath());
            if (info == null) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("_display_name", file.getName());
            row.put("artist", info.get("artist"));
            row.put("album", info.get("album"));
            row.put("album_id", 0);
            row.put("duration", Long.parseLong(info.get("duration")));
            row.put("_data", file.getAbsolutePath());
            row.put("_size", file.length());
            row.put("is_music", 1);
            row.put("mime_type", "audio/" + file.getName().replaceFirst(".*\\.", "").toLowerCase());
            row.put("date_modified", file.lastModified() / 1000);
            db.insert("audio", null, row);
        }
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert, update and delete change nothing here and give null or 0, where the phone's media
     * store writes the row and returns its uri or the count changed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
