/*
 * Runtime-permission checks for an Activity. Each method checks one permission through
 * ContextCompat. If it is missing, the method asks through ActivityCompat.requestPermissions,
 * either always or only when isNeedRequest is true. The user's answer arrives later, in the
 * activity's onRequestPermissionsResult, under the request code used. A false return therefore
 * means "not granted yet", not "denied".
 */
package app.util;

import static app.util.Constants.REQUEST_CODE_READ_CONTACTS;
import static app.util.Constants.REQUEST_CODE_WRITE_EXTERNAL_STORAGE;
import static app.util.Constants.REQUEST_CODE_WRITE_STORAGE;
import static app.util.Constants.REQUEST_CODE_WRITE_STORAGE_ALT;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {


    /**
     * Checks RECORD_AUDIO but asks under code 46 (REQUEST_CODE_WRITE_STORAGE_ALT), so the result
     * handler must react to 46 for this request.
     */
    public static boolean checkRecordAudioPermission(Activity activity) {
        int recordAudioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_CODE_WRITE_STORAGE_ALT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only WRITE_CONTACTS is checked. If it is missing, the whole caller-supplied array is
     * requested, whatever it contains. If it is granted, the result is true without checking the
     * other entries.
     */
    public static boolean checkWriteContactsPermissions(Activity activity, String[] permissions, int requestCode, boolean isNeedRequest) {
        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.addAll(Arrays.asList(permissions));
        }

        if (!listPermissionsNeeded.isEmpty()) {
            if (isNeedRequest) {
                ActivityCompat.requestPermissions(activity,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        requestCode);
            }
            return false;
        }

        return true;
    }

    /**
     * Always asks when missing, under code 47.
     */
    public static boolean checkReadContactsPermission(Activity activity) {
        int writeStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_READ_CONTACTS);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, but the permission requested is the caller's perm string,
     * under the caller's code.
     */
    public static boolean checkStoragePermission(Activity activity, String perm, int requestCode, boolean isNeedRequest) {
        int writeStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        // The list holds at most one entry, so the non-empty test below is the same as "not
        // granted".
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(perm);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            if (isNeedRequest) {
                ActivityCompat.requestPermissions(activity,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * Requests under code 45 only when isNeedRequest is true; otherwise this only reports the
     * current state.
     */
    public static boolean checkWriteStoragePermission(Activity activity, boolean isNeedRequest) {
        int writeStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            if (isNeedRequest) {
                ActivityCompat.requestPermissions(activity,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_CODE_WRITE_STORAGE);
            }
            return false;
        }
        return true;
    }

    /**
     * Same shape as checkWriteContactsPermissions, but gated on WRITE_EXTERNAL_STORAGE. For
     * example, passing REQUIRED_PERMISSIONS asks for read and write storage together.
     */
    public static boolean checkStoragePermissions(Activity activity, String[] permissions, int requestCode, boolean isNeedRequest) {
        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.addAll(Arrays.asList(permissions));
        }

        if (!listPermissionsNeeded.isEmpty()) {
            if (isNeedRequest) {
                ActivityCompat.requestPermissions(activity,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        requestCode);
            }
            return false;
        }

        return true;
    }

    /**
     * Unlike checkWriteStoragePermission, this always asks when the permission is missing, under
     * code 48.
     */
    public static boolean checkWriteStorageRequest(Activity activity) {
        int writeStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }

    }

}
