/*
 * Shared constants for the app. Three operation keys (cut, merge, convert) pick the output folder
 * and file-name prefix in FileUtils. The rest are intent extra keys with their request codes,
 * format and type labels, permission request codes and the storage permission list.
 * `currentRequestCode` is the only mutable value, a static shared by every reader in the process.
 */
package app.util;

import android.Manifest;

public class Constants {
    
    /**
     * The switches in FileUtils compare against these exact strings, so changing a value changes
     * which output folder and prefix are chosen.
     */
    public static final String CUT_AUDIO = "cut_audio";
    public static final String MERGE_AUDIO = "merge_audio";
    public static final String CONVERT_AUDIO = "convert_audio";
    public static final String MERGE_AUDIO_CHANGE_INDEX = "merge_audio_change_index";

    public static final String EXTRA_FILE_PATH = "FILE_PATH";
    public static final int REQUEST_CODE_FILE_PATH = 101;

    public static final String EXTRA_URI_SONG = "URI_SONG";
    public static final int REQUEST_CODE_URI_SONG = 102;

    public static final String FORMAT_MP3 = "MP3";
    public static final String FORMAT_WAV = "WAV";
    public static final String FORMAT_AAC = "AAC";
    public static final String FORMAT_FLAC = "FLAC";
    
    public static final String TYPE_MUSIC = "Music";
    public static final String TYPE_ALARM = "Alarm";
    public static final String TYPE_NOTIFICATION = "Notification";
    public static final String TYPE_RINGTONE = "Ringtone";


    /**
     * Mutable and process-wide, starting at 101; any writer changes the value that every later
     * reader sees.
     */
    public static int currentRequestCode = REQUEST_CODE_FILE_PATH;

    /**
     * Each permission request code must be unique, because the activity's permission result
     * callback tells requests apart only by this integer.
     */
    public static final int REQUEST_CODE_WRITE_STORAGE = 45;
    public static final int REQUEST_CODE_WRITE_STORAGE_ALT = 46;
    public static final int REQUEST_CODE_READ_CONTACTS = 47;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 48;
    public static final int REQUEST_CODE_WRITE_CONTACTS = 49;
    public static final int REQUEST_CODE_STORAGE_PERMISSIONS = 50;
    public static final int REQUEST_CODE_MULTI_PERMISSIONS = 51;
    public static final int REQUEST_CODE_AUDIO_PERMISSION = 52;
    public static final int REQUEST_CODE_STORAGE_RETRY = 53;

    /**
     * Not final, so both the array reference and its elements can be replaced at runtime.
     */
    public static String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
