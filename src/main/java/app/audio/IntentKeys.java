/*
 * Holds three distinct integer constants, 45 to 47, and five string keys whose values are each the
 * same as their own field name.
 */
package app.audio;

public class IntentKeys {
    public static final int REQUEST_CODE_CUT = 45;
    public static final int REQUEST_CODE_MERGE = 46;
    public static final int REQUEST_CODE_MIX = 47;

    public static String FILE_NAME = "FILE_NAME";
    public static String IS_RINGTONE = "IS_RINGTONE";
    public static String IS_ALARM = "IS_ALARM";
    public static String IS_NOTIFICATION = "IS_NOTIFICATION";
    public static String IS_MUSIC = "IS_MUSIC";
}
