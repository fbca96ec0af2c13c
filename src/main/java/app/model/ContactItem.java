package app.model;

import android.net.Uri;

/**
 * Plain holder with public mutable fields. bitrate and duration are kept as strings, not parsed
 * values.
 */
public class ContactItem {
    public String name;
    public String bitrate;
    public String type;
    public String duration;
    public Uri uri;

    public ContactItem(String name, String bitrate, String type, String duration, Uri uri) {
        this.name = name;
        this.bitrate = bitrate;
        this.type = type;
        this.duration = duration;
        this.uri = uri;
    }
}
