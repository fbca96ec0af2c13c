package app.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.model.AudioItem;
import app.model.ContactItem;
import app.util.Constants;

import ffmpeg.runner.FFmpegRunner;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.service.MCutService;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class AudioFormatter {
    /**
     * 1024 × 1024 bytes.
     */
    private static final long BYTES_PER_MB = 1048576;
    private static final long BYTES_PER_KB = 1024;
    private static final String PLAY_DETAILS_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_DETAILS_URL = "market://details?id=";
    private static final String PLAY_DEV_URL = "https://play.google.com/store/apps/dev?id=";
    private static final String MARKET_DEV_URL = "market://dev?id=";
    /**
     * Up to two decimals with trailing zeros dropped, so 1.50 shows as "1.5".
     */
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");

    /**
     * Compared case-sensitively with endsWith.
     */
    private static final String[] AUDIO_EXTENSIONS = {"aac", "m4a", "AMR", "mp3", "wav"};

    /**
     * Column order matters: queryAudioFiles reads these by index 0 to 7.
     */
    private static final String[] AUDIO_PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.SIZE
    };

    /**
     * Installs the ffmpeg binary that the converters run, so it is in place before a job starts.
     */
    public static void init(Context context) {
        FFmpegRunner.getInstance(context).isSupported();
    }

    /**
     * Stops the background service that a conversion or merge was handed to.
     */
    public static void stopMergeService(Context context) {
        context.stopService(new Intent(context, MCutService.class));
    }

    public static String stripDiacritics(String src) {
        // NFD splits an accented letter into base letter plus combining mark. The marks are then
        // removed, so "é" becomes "e".
        String src2 = Normalizer.normalize(src, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(src2).replaceAll("");
    }

    /**
     * Share app.
     *
     * @param context     the context
     * @param packageName the package name
     */
    public static void shareApp(Context context, String packageName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                PLAY_DETAILS_URL + packageName);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Checks the storage state.
     *
     * @param context The Activity context.
     */
    public static void checkStorageState(Context context) {
        // Any state other than mounted shows a dialog that finishes the calling Activity.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showErrorDialog(context, context.getResources().getText(R.string.sdcard_readonly));
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            showErrorDialog(context, context.getResources().getText(R.string.sdcard_shared));
        } else if (!state.equals(Environment.MEDIA_MOUNTED)) {
            showErrorDialog(context, context.getResources().getText(R.string.sdcard_not_exists));
        }
    }

    /**
     * @param fileName File name
     * @return Has audio extension or not
     */
    private static boolean hasAudioExtension(String fileName) {
        for (int i = 0; i < AUDIO_EXTENSIONS.length; i++) {
            if (fileName.endsWith(AUDIO_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Uri for the album art.
     *
     * @param albumId The ID of the album.
     * @return The Uri of the album art.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * @param context      Context
     * @param searchPhrase Search phrase
     * @return Audio list
     */
    public static ArrayList<AudioItem> getAudioFiles(Context context, String searchPhrase) {
        return queryAudioFiles(context, searchPhrase, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    public static ArrayList<ContactItem> getContactRingtones(Context context, String filter) {
        String selection = "has_phone_number IS NOT NULL AND has_phone_number != 0 ";
        String[] selectionArgs = null;
        // A null filter lists every contact with a phone number. The filter is passed as an
        // argument wrapped in % for a substring match, never spliced into the SQL.
        if (filter != null) {
            selection += "AND DISPLAY_NAME IS NOT NULL AND DISPLAY_NAME LIKE ?";
            selectionArgs = new String[]{"%" + filter + "%"};
        }
        ArrayList<ContactItem> data = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME
                },
                selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        Uri uriDefault = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        Uri uriDefaultActual = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uriDefaultActual);
        // A phone whose ringtone is set to none has no default to name.
        String ringName = ringtone == null ? "" : ringtone.getTitle(context);

        if (cur != null && cur.moveToFirst()) {
            do {
                // Indices follow the projection: 0 id, 1 custom ringtone, 2 display name.
                String rt = cur.getString(1);
                String title = ringName;
                String def = "Default";
                Uri uri = uriDefaultActual;
                // No custom ringtone, one equal to the default placeholder, or one whose sound is
                // gone (the phone then rings the default) shows the actual default ringtone's title
                // labelled "Default".
                if (rt != null && !rt.equals(uriDefault.toString())) {
                    uri = Uri.parse(rt);
                    ringtone = RingtoneManager.getRingtone(context, uri);
                    if (ringtone != null) {
                        title = ringtone.getTitle(context);
                        def = "";
                    }
                }
                data.add(new ContactItem(cur.getString(2), cur.getString(0), title, def, uri));
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return data;
    }


    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public static String formatFileSize(double size) {
        String hrSize;
        // Strict comparisons: exactly 1024 shows "1024 B", 1536 shows "1.5 KB", and 1048576 shows
        // "1024 KB".
        if (size > BYTES_PER_MB) {
            hrSize = SIZE_FORMAT.format(size / BYTES_PER_MB) + " MB";
        } else if (size > BYTES_PER_KB) {
            hrSize = SIZE_FORMAT.format(size / BYTES_PER_KB) + " KB";
        } else {
            hrSize = SIZE_FORMAT.format(size) + " B";
        }
        return hrSize;
    }

    /**
     * Gets the file extension for a save format name, like ".mp3" for "MP3".
     *
     * @param saveFormat Format.
     * @return Extension, or empty string if the format is unknown.
     */
    public static String getExtensionForFormat(String saveFormat) {
        String ext = "";
        // Matched case-sensitively. A null format throws NullPointerException from the string
        // switch.
        switch (saveFormat) {
            case Constants.FORMAT_MP3:
                ext = ".mp3";
                break;
            case Constants.FORMAT_AAC:
                ext = ".aac";
                break;
            case Constants.FORMAT_WAV:
                ext = ".wav";
                break;
        }
        return ext;
    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the metadata of an audio file.
     *
     * @param filePath File path
     * @return Audio object
     */
    public static AudioItem readAudioMetadata(String filePath, String displayName, String size) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(filePath);
        // the title is read but not used
        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        // Duration comes back as milliseconds in a string, or null when the file has no such tag.
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        try {
            metaRetriever.release();
        } catch (IOException ignored) {
        }
        return new AudioItem(null, displayName, artist, duration, filePath, album, null, size, false);
    }

    /**
     * Queries the files database for audio files that still exist on disk.
     *
     * @param context     The Activity context.
     * @param searchPhrase The search phrase.
     * @param volumeUri   The Uri of the volume to search.
     * @return Audio list
     */
    public static ArrayList<AudioItem> queryAudioFiles(Context context, String searchPhrase, Uri volumeUri) {
        // Leaves out ogg files, entries with zero duration and entries with no path.
        String selection = "is_music = 1 AND mime_type <> 'application/ogg' AND duration <> 0 AND _data <> ''";
        String[] selectionArgs = null;
        // A null or empty phrase applies no name filter.
        if (searchPhrase != null && searchPhrase.length() > 0) {
            selection += " AND _display_name LIKE ?";
            selectionArgs = new String[]{"%" + searchPhrase + "%"};
        }
        ArrayList<AudioItem> results = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(volumeUri, AUDIO_PROJECTION,
                selection, selectionArgs, MediaStore.Audio.Media.DATE_MODIFIED);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String filePath = cursor.getString(4);
                File file = new File(filePath);
                // Rows whose file no longer exists on disk are skipped.
                if (file.exists()) {
                    AudioItem audioItem = new AudioItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            filePath, cursor.getString(5), cursor.getString(6), cursor.getString(7), false);
                    results.add(audioItem);
                }
            } while (cursor.moveToNext());
        }
        // Closed even when the query returned no rows.
        if (cursor != null) {
            cursor.close();
        }
        return results;
    }

    /**
     * @param context The Activity.
     * @return Total Memory
     */
    private static int getTotalMemoryMb(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Decimal megabytes: 3,000,000,000 bytes gives 3000.
        return (int) (memInfo.totalMem / 1000000);
    }

    /**
     * Truncate file name.
     *
     * @param phase The file name.
     * @return the result.
     */
    public static String truncateName(String phase) {
        String res = phase;
        int offset = 30;
        // Names over 30 characters keep their first 30 and then the text after the last dot. A
        // 40-character "….mp3" becomes 30 characters + "... .mp3". With no dot, the whole name
        // follows the ellipsis.
        if (res.length() > offset) {
            String[] tmp = res.split("\\.");
            res = res.substring(0, offset) + "... ." + tmp[tmp.length - 1];
        }
        return res;
    }

    /**
     * Open developer page.
     *
     * @param context     the context
     * @param developerId the developer id
     */
    public static void openDeveloperPage(Context context, String developerId) {
        try {
            // Try the store app's scheme first. Fall back to the web page when nothing handles it.
            // If neither resolves, the second call throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(MARKET_DEV_URL + developerId)));
        } catch (ActivityNotFoundException anf) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(PLAY_DEV_URL + developerId)));
        }
    }

    /**
     * Open app page.
     *
     * @param context     the context
     * @param packageName the package name
     */
    public static void openAppPage(Context context, String packageName) {
        try {
            // Same fallback as openDeveloperPage: store scheme first, then the web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(MARKET_DETAILS_URL + packageName)));
        } catch (ActivityNotFoundException anf) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(PLAY_DETAILS_URL + packageName)));
        }
    }

    /**
     * @param context  The Activity context.
     * @param fullPath The full path to the file.
     */
    public static void openAudioFile(Context context, File fullPath) {
        Uri uri = Uri.fromFile(fullPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "audio/*");
        // Needed so this can start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Format time in readable.
     *
     * @param millis Millis.
     * @return Formatted time.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(int millis) {
        // Minutes are not wrapped at an hour and seconds are the remainder: 125000 ms gives
        // "02:05", 3725000 ms gives "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Send feedback.
     *
     * @param context the context
     */
    public static void sendFeedback(Context context) {
        Intent feedIntent = new Intent(Intent.ACTION_SEND);
        feedIntent.setType("text/html");
        feedIntent.setPackage("com.google.android.gm");
        feedIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email)});
        feedIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + context.getString(R.string.app_name));
        String sTag = "SystemInfo ";
        String sInfo = "(V:[" + context.getString(R.string.app_name) + "_1.1.4],"
                + "Mod[" + Build.MODEL + ", " + System.getProperty("os.version") + "],"
                + "api[" + Build.VERSION.SDK_INT + "],"
                + "Rel[" + Build.VERSION.RELEASE + "],"
                + "Cpu[" + Build.CPU_ABI + "], "
                + "Pix:[" + getScreenWidth() + "x" + getScreenHeight()
                + "]," + "Mem:[" + getTotalMemoryMb(context) + "])";
        String endTag = "";
        // Leading blank lines leave room for the user's message above the system info.
        feedIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n" + sTag + sInfo + endTag);
        context.startActivity(Intent.createChooser(feedIntent, "Send Feedback:"));
    }

    /**
     * Shows an error dialog that finishes on hit OK.
     *
     * @param context The Activity context.
     * @param text    The Text for dialog.
     */
    private static void showErrorDialog(final Context context, CharSequence text) {
        // Not cancelable, so only OK closes it, and OK finishes the Activity. The context must be
        // an Activity for the cast.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getText(R.string.alert_title_failure))
                .setMessage(text)
                .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> ((Activity) context).finish())
                .setCancelable(false)
                .show();
    }

    /**
     * Shows processing dialog
     *
     * @param context The Activity context.
     */
    public static void showProcessingDialog(final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.alert_title_notification));
        dialogBuilder.setMessage(context.getString(R.string.alert_running_process));
        // A null listener means the button only dismisses the dialog.
        dialogBuilder.setNegativeButton(context.getString(R.string.alert_ok_button), null);
        dialogBuilder.show();
    }

    /**
     * Gets the extension of a file type, like ".mp3" or ".wav".
     *
     * @param outputFormat The chosen output format for a file.
     * @return The extension, ".mp3" for any other format.
     */
    public static String getExtensionForType(int outputFormat) {
        String ext;
        // Must stay in step with getFormatName: 1 is WAV, 2 is M4A, anything else MP3.
        switch (outputFormat) {
            case 1:
                ext = ".wav";
                break;
            case 2:
                ext = ".m4a";
                break;
            default:
                ext = ".mp3";
                break;
        }
        return ext;
    }

    /**
     * Gets the name of a file type, like "MP3" or "M4A".
     *
     * @param outputFormat The chosen output format for a file.
     * @return The type name, "MP3" for any other format.
     */
    public static String getFormatName(int outputFormat) {
        String name;
        switch (outputFormat) {
            case 1:
                name = "WAV";
                break;
            case 2:
                name = "M4A";
                break;
            default:
                name = "MP3";
                break;
        }
        return name;
    }

}
