/*
 * Each test starts from a clean state, makes an eight-second 440 Hz WAV and picks it in the cut
 * flow's selection screen. The editor is opened from the intent that selection started, with the
 * range set to 2 to 5 seconds. The tests cut that range in each format, preview it, and check that
 * bad file names stop the save. ffmpeg runs for real on its own thread, so results are awaited
 * with Looping.until.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.File;

import ffmpeg.runner.FFmpegRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AudioEditorActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private AudioEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // Cleared before any activity is built, so the runner and the event bus do not hold the
        // previous test's application.
        Statics.reset();
        Phone.setUp(music.getRoot());
        AudioSelectActivityTest.grantStorage();
        Tones.make(new File(music.getRoot(), "eight.wav"), 440, 8);
        AudioSelectActivity select = AudioSelectActivityTest.open("cut_audio");
        AudioSelectActivityTest.row(select, 0, R.id.song_name);
        // The editor intent comes from a real row tap, so it carries the file path the app itself
        // passes.
        select.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(AudioEditorActivity.class.getName(), edit.getComponent().getClassName());
        editor = Robolectric.buildActivity(AudioEditorActivity.class, edit).setup().get();
        assertEquals("eight.wav", ((TextView) editor.findViewById(R.id.tvEditorName)).getText().toString());
        assertEquals("00:08", ((TextView) editor.findViewById(R.id.tvEditorLength)).getText().toString());
        // Bars are in milliseconds: 2000 to 5000 gives the three-second range that all the tests
        // rely on.
        editor.startBar.setProgress(2000);
        editor.endBar.setProgress(5000);
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals("00:05", ((TextView) editor.findViewById(R.id.tvEndTime)).getText().toString());
    }

    private AlertDialog save(String name, int format) {
        editor.findViewById(R.id.btnEditorSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtFileName)).setText(name);
        ((Spinner) dialog.findViewById(R.id.ddlfileFormat)).setSelection(format);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void cutsTheRangeInEachFormatAndOpensTheResult() throws Exception {
        String[] extensions = {".mp3", ".wav", ".m4a"};
        String[] codecs = {"mp3", "pcm_s16le", "aac"};
        for (int format = 0; format < 3; format++) {
            save("piece" + format, format);
            // The cut finishes off the main thread; the wait ends once CutActivity has been
            // started.
            Looping.until(() -> shadowOf(editor).peekNextStartedActivity() != null);
            File out = new File(FileUtils.getOutputDirectory(editor, "cut_audio"), "piece" + format + extensions[format]);
            // getNextStartedActivity consumes the intent, so the next pass of the loop waits for a
            // fresh one.
            Intent opened = shadowOf(editor).getNextStartedActivity();
            assertEquals(CutActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(out.getPath(), opened.getStringExtra("URI_SONG"));
            assertEquals(codecs[format], Tones.probe(out, "stream=codec_name"));
            // 5 − 2 = 3 seconds, with 0.1 s of slack.
            assertEquals(3.0, Double.parseDouble(Tones.probe(out, "format=duration")), 0.1);
        }
    }

    @Test
    public void previewPlaysTheChosenRangeOnly() throws Exception {
        // Play does nothing until the decode callback has set audio.
        Looping.until(() -> editor.audio != null);
        editor.findViewById(R.id.btnEditorPlay).performClick();
        assertNotNull(editor.player);
        // The end marker is 5000 ms × 44100 / 1000 = 220500 frames, and two channels make 441000
        // shorts read from the buffer.
        Looping.until(() -> editor.audio.getSamples().position() == 5 * 44100 * 2);
        // After the pause the position must not have moved, so playback stopped at the marker
        // instead of running to the end of the eight-second file.
        Thread.sleep(200);
        assertEquals(5 * 44100 * 2, editor.audio.getSamples().position());
        // The position is in milliseconds and starts from the start bar's 2000.
        assertTrue(editor.player.getPosition() >= 2000);
        editor.findViewById(R.id.btnEditorPlay).performClick();
        assertTrue(editor.player.isPaused());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsCut() throws Exception {
        AlertDialog dialog = save("  ", 0);
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.error_fileName),
                ((EditText) dialog.findViewById(R.id.txtFileName)).getError().toString());
        // Tapped again with the blank name still in place; then a name with a slash must raise the
        // special-character toast instead.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) dialog.findViewById(R.id.txtFileName)).setText("bad/name");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.ky_tu_dac_biet), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither refusal may start ffmpeg, open a screen or leave a file in the cut folder.
        assertFalse(FFmpegRunner.getInstance(editor).isRunning());
        assertNull(shadowOf(editor).getNextStartedActivity());
        String[] cut = new File(FileUtils.getOutputDirectory(editor, "cut_audio")).list();
        assertEquals(0, cut.length);
    }
}
