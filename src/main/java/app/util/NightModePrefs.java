/*
 * Stores the night-mode flag in a private SharedPreferences file through a process-wide singleton.
 * The preferences object is resolved once, from the first Context given, and reused for every read
 * and write.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NightModePrefs {
    private static NightModePrefs instance;
    private static final String PREFS_NAME = "MCUTSHRP00100";
    private static final String KEY_NIGHT_MODE = "isNightMode";

    private SharedPreferences mPreferences;
    /**
     * The first caller's Context is kept for the life of the process; contexts passed to later
     * getInstance calls are ignored.
     */
    private Context mContext;

    private NightModePrefs(Context context) {
        mContext = context;
        initPreferences();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized NightModePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new NightModePrefs(context);
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return mPreferences;
    }

    private void initPreferences() {
        mPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isNightMode() {
        // Returns false until setNightMode has been called.
        return getPreferences().getBoolean(KEY_NIGHT_MODE, false);
    }

    public void setNightMode(boolean active) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(KEY_NIGHT_MODE, active);
        // apply updates the in-memory values at once, so isNightMode sees the change immediately,
        // and writes to disk in the background.
        editor.apply();
    }
}
