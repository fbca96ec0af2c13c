package app.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import app.ui.callback.FileOperationCallback;
import app.model.AudioItem;

import com.zenvafen.mp3cutterjoiner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    private static final String APP_FOLDER_NAME = "MCut AudioEditor";
    private static final String CUT_FOLDER_NAME = "AudioCut";
    private static final String MERGE_FOLDER_NAME = "AudioMerge";
    private static final String CONVERT_FOLDER_NAME = "AudioConvert";

    /**
     * Relative paths ending in a separator, for example "MCut AudioEditor/AudioCut/";
     * getOutputDirectory appends one of them after the storage root and a separator.
     */
    private static final String cutDirPath = APP_FOLDER_NAME + File.separator + CUT_FOLDER_NAME + File.separator;
    private static final String mergeDirPath = APP_FOLDER_NAME + File.separator + MERGE_FOLDER_NAME + File.separator;
    private static final String convertDirPath = APP_FOLDER_NAME + File.separator + CONVERT_FOLDER_NAME + File.separator;


    /**
     * Type codes. openWith and shareFiles only test for TYPE_AUDIO, treating anything else as
     * video; setAsRingtone and getTypeLabel switch on the other three.
     */
    public static final int TYPE_AUDIO = 170;
    public static final int TYPE_ALARM_RINGTONE = 172;
    public static final int TYPE_NOTIFICATION_RINGTONE = 173;
    public static final int TYPE_RINGTONE_DEFAULT = 174;

    public static boolean canWriteSettings(Context context) {
        // Below API 23 the write-settings permission is granted at install time, so no runtime
        // check exists and the answer is true.
        if (Build.VERSION.SDK_INT < 23) return true;
        return Settings.System.canWrite(context);
    }

    /**
     * An empty name is accepted. Otherwise the name is rejected if it holds any one of the listed
     * punctuation characters. Example: "song:1" fails on ':', while "my song-1.mp3" passes,
     * because space, '-', '_' and '.' are not in the set. A null name throws.
     */
    public static boolean isValidFileName(String fileName) {

        if (fileName.isEmpty())
            return true;

        // One character class. The Java "\\\\" becomes a regex "\\", a literal backslash, and
        // "\\[" / "\\]" are literal brackets.
        String regex = "[`~!@#$%^&*()=+\\\\|\\[{\\]};:'\",<>/?]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(fileName);
        return !matcher.find();
    }


    public static boolean isAudioFile(String fileName, Context context) {
        // Only the name is uppercased before the suffix test, so a match against the resource
        // suffixes depends on their case. "M4A" is compared directly.
        String path = fileName.toUpperCase();
        return (path.endsWith(context.getString(R.string.mp3)) || path.endsWith(context.getString(R.string.wav)) || path.endsWith("M4A") || path.endsWith(context.getString(R.string.aac)));
    }

    /**
     * Attempts every path, even after a failure. The success flag is true only if every path was
     * deleted. Example: three paths with two deleted gives (false, 2, those two paths). An empty
     * list gives (true, 0, empty). With a null callback the files are still deleted, but nothing
     * is reported.
     */
    public static void deleteFiles(FileOperationCallback callback, List<String> droppedPathList) {
        int count = 0;
        ArrayList<String> deletedPathList = new ArrayList<>();
        for (int i = 0; i < droppedPathList.size(); i++) {
            File file = new File(droppedPathList.get(i));
            if (file.delete()) {
                count = count + 1;
                deletedPathList.add(droppedPathList.get(i));
            }
        }
        if (callback != null) {
            if (count == droppedPathList.size())
                callback.onCompleteWithDetails(true, count, deletedPathList);
            else
                callback.onCompleteWithDetails(false, count, deletedPathList);
        }
    }

    /**
     * Reports the result of File.delete through onComplete; with a null callback the file is still
     * deleted and nothing is reported.
     */
    public static void deleteFile(FileOperationCallback callback, Context context, String path) {
        File file = new File(path);
        boolean isDeleted = file.delete();
        if (isDeleted && callback != null) {
            callback.onComplete(true);
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    /**
     * Example: with root "/storage/emulated/0" and CUT_AUDIO this returns
     * "/storage/emulated/0/MCut AudioEditor/AudioCut/", with a trailing separator. An unrecognised
     * filter leaves only the root plus a separator. A null filter throws in the switch.
     */
    public static String getOutputDirectory(Context context, String filter) {
        StringBuilder resultDir = new StringBuilder(getStorageRoot(context));
        resultDir.append(File.separator);
        switch (filter) {
            case Constants.CUT_AUDIO:
                /*Directory for Cut Audio Files*/
                resultDir.append(cutDirPath);
                break;
            case Constants.MERGE_AUDIO:
                /*Directory for Join Audio Files*/
                resultDir.append(mergeDirPath);
                break;
            case Constants.CONVERT_AUDIO:
                /*Directory for Convert Audio Files*/
                resultDir.append(convertDirPath);
                break;
        }

        File directory = new File(resultDir.toString());
        // Missing folders are created before the path is returned; the mkdirs result is not
        // checked, so the folder may still be absent.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return resultDir.toString();
    }

    /**
     * When storage is not mounted this falls back to the internal files directory itself, without
     * the app folder name. Neither branch adds a trailing separator.
     */
    public static String getAppDirectory(Context context) {
        String dirPath = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dirPath = Environment.getExternalStorageDirectory().toString() + File.separator + APP_FOLDER_NAME;
        } else {
            dirPath = context.getFilesDir().toString();
        }
        return dirPath;
    }

    public static String getStorageRoot(Context context) {
        String dirPath = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dirPath = Environment.getExternalStorageDirectory().toString();
        } else {
            dirPath = context.getFilesDir().toString();
        }
        return dirPath;
    }

    /**
     * Returns a bare file name, not a path; fileExtension is concatenated directly, so it must
     * carry its own dot. Example: if "clip.mp3" exists under parentPath, the result is something
     * like "clip(57).mp3". The suffixed name is returned without checking it again.
     */
    public static String getUniqueFileName(String parentPath, String fileName, String fileExtension) {
        String resultFileName = fileName;
        File parent = new File(parentPath);
        File outputDocument = new File(parent, resultFileName + fileExtension);

        if (outputDocument.exists()) {
            return fileName + "(" + randomSuffix() + ")" + fileExtension;
        } else {
            return fileName + fileExtension;
        }
    }

    /**
     * Example: (CUT_AUDIO, "song") gives "AudioCut_song".
     */
    public static String buildFileName(String audioOption, String filename) {
        return getFilePrefix(audioOption) + filename;
    }

    public static String getFilePrefix(String audioOption) {
        // For an unrecognised option the prefix falls back to the app folder name, with no
        // underscore, giving for example "MCut AudioEditorsong". A null option throws in the
        // switch.
        String prefix = APP_FOLDER_NAME;
        switch (audioOption) {
            case Constants.CUT_AUDIO:
                prefix = "AudioCut_";
                break;
            case Constants.MERGE_AUDIO:
                prefix = "AudioMerge_";
                break;
            case Constants.CONVERT_AUDIO:
                prefix = "AudioConvert_";
                break;
        }
        return prefix;
    }

    private static int randomSuffix() {
        Random random = new Random();
        // nextInt(100) yields 0–99, so the suffix is 1–100 inclusive.
        return random.nextInt(100) + 1;
    }

    public static void openWith(Context context, int type, List<String> selectedFilePaths) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        ArrayList<Uri> uris = new ArrayList<>();

        // At least one path is required; with an empty list, uris.get(0) below throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < selectedFilePaths.size(); i++) {
            uris.add(Uri.fromFile(new File(selectedFilePaths.get(i))));
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (type == TYPE_AUDIO)
            intent.setType("audio/*");
        else
            intent.setType("video/*");
        // A viewer opens the intent's data, so the first file goes there too.
        intent.setDataAndType(uris.get(0), intent.getType());
        // Lets the chosen app read the attached URIs for the duration of the launched activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.txt_open_with)));
    }

    /**
     * Asynchronous. A null MIME array lets the scanner infer the type from the file extension. The
     * callback only logs the resulting content URI, so callers get no completion signal.
     */
    public static void scanFile(final Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


    /**
     * Writes the system default for the chosen kind, which needs the write-settings permission
     * (see canWriteSettings). The success toast appears only after the write returns. Any
     * Throwable is swallowed, so a failure shows nothing. An unknown type does nothing.
     */
    public static void setAsRingtone(AudioItem item, Context context, int ringtoneType) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        Uri itemUri = Uri.fromFile(new File(item.getPath()));
        switch (ringtoneType) {
            case TYPE_ALARM_RINGTONE:
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, itemUri);
                    Toast.makeText(context, R.string.message_default_alarm_success, Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                }
                break;
            case TYPE_NOTIFICATION_RINGTONE:
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, itemUri);
                    Toast.makeText(context, R.string.message_default_notification_success, Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                }
                break;
            case TYPE_RINGTONE_DEFAULT:
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, itemUri);
                    Toast.makeText(context, R.string.message_default_ringtone_success, Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                }
                break;
        }
    }

    /**
     * Sends every path in one ACTION_SEND_MULTIPLE intent. No intent data is set, so unlike
     * openWith an empty list does not throw.
     */
    public static void shareFiles(Context context, int type, List<String> selectedFilePaths) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < selectedFilePaths.size(); i++) {
            uris.add(Uri.fromFile(new File(selectedFilePaths.get(i))));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (type == TYPE_AUDIO) {
            intent.setType("audio/*");
        } else {
            intent.setType("video/*");
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.txt_share_with)));
    }

    /**
     * Any other code, including TYPE_AUDIO, maps to "AUDIO".
     */
    public static String getTypeLabel(int type) {
        switch (type) {
            case TYPE_ALARM_RINGTONE:
                return "ALARM";
            case TYPE_NOTIFICATION_RINGTONE:
                return "NOTIFICATION";
            case TYPE_RINGTONE_DEFAULT:
                return "RINGTONE";
            default:
                return "AUDIO";
        }

    }
}
