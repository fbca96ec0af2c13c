/*
 * Runs real conversions end to end through AudioSelectActivity in convert mode. Tapping a listed
 * tone opens a dialog for a file name and a quality. Confirming sets the converting flag and shows
 * a progress fragment, and on success the activity opens CutActivity on the new mp3. The tests
 * wait for background work with Looping.until and inspect outputs with Tones.probe. They cover
 * quality levels, a broken input, a clip under a second, handing the job to MCutService with a
 * completion notification, and cancelling.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.testing.Looping;
import app.testing.Statics;
import app.testing.Tones;
import app.util.FileUtils;

import com.zenvafen.mp3cutterjoiner.R;
import com.zenvafen.mp3cutterjoiner.service.MCutService;

import java.io.File;
import java.io.FileOutputStream;

import ffmpeg.runner.FFmpegRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ConvertSongTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private File tone;
    private AudioSelectActivity activity;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        Phone.setUp(music.getRoot());
        // Reuses the shared storage grant, without which the tone would never be listed.
        AudioSelectActivityTest.grantStorage();
    }

    /** Lists a tone of the given length in convert mode; a long one is still converting while the test acts. */
    private void open(int seconds) throws Exception {
        tone = Tones.make(new File(music.getRoot(), "tone.wav"), 440, seconds);
        activity = AudioSelectActivityTest.open("convert_audio");
    }

    /** Taps the song, fills the convert dialog and confirms it; returns the file it will write. */
    private File convert(String name, int quality) {
        // Lays out the list so row 0's holder exists for the click.
        AudioSelectActivityTest.row(activity, 0, R.id.song_name);
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Drains the looper so the dialog opened by the click exists for getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtFileNameMerge)).setText(name);
        ((Spinner) dialog.findViewById(R.id.spnChatLuongMerge)).setSelection(quality);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The flag is already true immediately after confirming, before the looper is drained.
        assertTrue(activity.converting);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected output is the convert output folder plus the chosen name with ".mp3". This
        // is the path CutActivity should receive in "URI_SONG".
        return new File(FileUtils.getOutputDirectory(activity, "convert_audio"), name + ".mp3");
    }

    /**
     * Reads the percentage text shown in the progress fragment.
     */
    private static String progress(AudioSelectActivity activity) {
        return ((TextView) activity.convertFragment.getView().findViewById(R.id.tvProgressFr)).getText().toString();
    }

    @Test
    public void convertsAtTheChosenQualityAndOpensTheResult() throws Exception {
        open(3);
        File low = convert("low", 1);
        // peek leaves the started intent queued, so getNextStartedActivity below still returns it.
        Looping.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("100%", progress(activity));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(low.getPath(), opened.getStringExtra("URI_SONG"));

        CutActivity cut = Robolectric.buildActivity(CutActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("low.mp3", ((TextView) cut.findViewById(R.id.tvTitle)).getText().toString());

        // A fresh activity runs the second conversion, because the first one has already handed
        // off to CutActivity.
        activity = AudioSelectActivityTest.open("convert_audio");
        File high = convert("high", 4);
        Looping.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        for (File out : new File[]{low, high}) {
            // Whatever the quality, both outputs must be mp3 and keep the 3-second length within
            // 0.1 s.
            assertEquals("mp3", Tones.probe(out, "stream=codec_name"));
            assertEquals(3.0, Double.parseDouble(Tones.probe(out, "format=duration")), 0.1);
        }
        int lowRate = Integer.parseInt(Tones.probe(low, "format=bit_rate"));
        int highRate = Integer.parseInt(Tones.probe(high, "format=bit_rate"));
        // Spinner index 1 must give under 80000 bit/s and index 4 over 250000. The message shows
        // both rates if the check fails.
        assertTrue(lowRate + " < " + highRate, lowRate < 80000 && highRate > 250000);
    }

    @Test
    public void aBrokenInputReportsFailureOnceAndNeverSuccess() throws Exception {
        open(3);
        // The file is overwritten after the list has loaded it, so the row still exists but the
        // converter reads text instead of audio.
        try (FileOutputStream out = new FileOutputStream(tone)) {
            out.write("not audio".getBytes());
        }
        convert("broken", 2);
        Looping.until(() -> !activity.converting);
        // Once converting clears, ten rounds of a 20 ms sleep plus a looper drain give any late
        // callback time to post a second toast or open a screen. The asserts below would catch
        // either.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.error_cover_fault), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aClipUnderASecondConvertsToo() throws Exception {
        // A half-second tone, shorter than the one-second resolution of a mm:ss display.
        tone = Tones.make(new File(music.getRoot(), "blip.wav"), 440, 0.5);
        activity = AudioSelectActivityTest.open("convert_audio");
        File out = convert("blip", 2);
        Looping.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(out.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("URI_SONG"));
    }

    @Test
    public void runInBackgroundPostsACompletionNotificationThatOpensTheResult() throws Exception {
        open(1200);
        File out = convert("background", 2);
        // Run in background hands the job to MCutService and clears the activity's converting flag
        // at once.
        activity.convertFragment.getView().findViewById(R.id.btnRunBG).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MCutService.class.getName(), service.getComponent().getClassName());
        assertFalse(activity.converting);
        // The shadow only records the start request, so the test creates the service and delivers
        // the command itself.
        Robolectric.buildService(MCutService.class, service).create().startCommand(0, 1);
        assertTrue(MCutService.running);

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Waits for the notification under id 10. By the time it appears the service has cleared
        // its running flag.
        Looping.until(() -> shadowOf(manager).getNotification(10) != null);
        Notification done = shadowOf(manager).getNotification(10);
        assertFalse(MCutService.running);
        // Tapping the notification must open CutActivity on the same output path the foreground
        // path would use.
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(CutActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(out.getPath(), tap.getStringExtra("URI_SONG"));
    }

    @Test
    public void cancelReturnsToTheListAndLeavesNoOutput() throws Exception {
        open(1200);
        File out = convert("cancelled", 2);
        // Navigating up during a conversion asks for confirmation first.
        activity.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.converting);
        assertTrue(activity.convertFragment.isHidden());
        // The activity stops converting at once, but the runner may still be winding down. The
        // test waits for it, then drains the looper so any late callback would show up in the
        // asserts.
        Looping.until(() -> !FFmpegRunner.getInstance(activity).isRunning());
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must leave no partial file, open nothing and show no toast.
        assertFalse(out.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
