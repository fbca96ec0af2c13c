/*
 * Drives the merge flow end to end under Robolectric with real wav files in a temporary music
 * folder. Phone.setUp serves that folder as the media store. The files are ticked on the song
 * list, passed to the reorder screen and merged by FFmpegRunner into an mp3, whose length and
 * loudness Tones measures. pickSongs must run before holder, title, dragSecondOntoFirst or start,
 * because it sets merge and controller. The tests cover merge order, removal down to one song, a
 * broken input, cancelling, and a MCutService that is already running.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.testing.Looping;
import app.testing.Screens;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MergeSongsTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private File silence, tone;
    private ChangeMergeAudioIndexActivity merge;
    /**
     * Kept so that a second pickSongs in the same test can tear down the earlier reorder screen
     * before opening a new one.
     */
    private ActivityController<ChangeMergeAudioIndexActivity> controller;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        Phone.setUp(music.getRoot());
        AudioSelectActivityTest.grantStorage();
    }

    /** Ticks both songs in merge mode, silence first, and opens the reorder screen with them. */
    private void pickSongs(int toneSeconds) throws Exception {
        if (controller != null) {
            // the finished screen of an earlier merge goes, as it would on a phone
            controller.pause().stop().destroy();
        }
        // The third argument is seconds, as toneSeconds shows: 2 s of silence plus toneSeconds 3
        // gives the 5 s that the merge tests expect within 0.15 s.
        silence = Tones.make(new File(music.getRoot(), "a_silence.wav"), 0, 2);
        tone = Tones.make(new File(music.getRoot(), "b_tone.wav"), 440, toneSeconds);
        // The song list is in date order: the silence is the older file.
        assertTrue(tone.setLastModified(silence.lastModified() + 5000));
        AudioSelectActivity select = AudioSelectActivityTest.open("merge_audio");
        assertEquals("a_silence.wav", AudioSelectActivityTest.row(select, 0, R.id.song_name));
        // One ticked song gives a count of 1 and leaves merge disabled, so the second song is
        // needed before the button can be used.
        select.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbMergeSelect).performClick();
        assertEquals(select.getString(R.string.count_merge, 1), select.mergeCountText.getText().toString());
        assertFalse(select.mergeButton.isEnabled());
        AudioSelectActivityTest.row(select, 1, R.id.song_name);
        // The second song is picked by clicking the whole row rather than its checkbox; with two
        // picked the merge button is enabled.
        select.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(select.mergeButton.isEnabled());
        select.mergeButton.performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(ChangeMergeAudioIndexActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is only recorded, so it is replayed into a new controller to bring up
        // the reorder screen.
        controller = Robolectric.buildActivity(ChangeMergeAudioIndexActivity.class, next).setup();
        merge = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Idling and laying out first lets changes from a drag or a removal reach the list; an
        // unlaid RecyclerView gives null from findViewHolderForAdapterPosition.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = merge.findViewById(R.id.rcvChangeIndex);
        Screens.layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String title(int position) {
        return ((TextView) holder(position).itemView.findViewById(R.id.song_name)).getText().toString();
    }

    /** Drags the second row by its handle onto the first. */
    private void dragSecondOntoFirst() {
        // A touch down on the second row's handle goes to the screen's ItemTouchHelper. Then
        // onMove is called on its callback, read by reflection from mCallback, with holder 1 as
        // source and holder 0 as target. The test expects that call to swap the two rows.
        long now = SystemClock.uptimeMillis();
        holder(1).itemView.findViewById(R.id.ivReorderMergeIndex)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(merge.itemTouchHelper, "mCallback");
        drag.onMove(merge.findViewById(R.id.rcvChangeIndex), holder(1), holder(0));
    }

    /** Start → dialog → proceed; returns the file the merge writes. */
    private File start(String name) {
        // The typed name becomes name.mp3 in the merge_audio output directory; converting must be
        // true as soon as proceed is clicked.
        merge.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtFileNameMerge)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(merge.converting);
        return new File(FileUtils.getOutputDirectory(merge, "merge_audio"), name + ".mp3");
    }

    @Test
    public void mergesInTheListedOrderAndOpensTheResult() throws Exception {
        pickSongs(3);
        assertEquals("a_silence.wav", title(0));
        assertEquals("b_tone.wav", title(1));
        File out = start("silenceFirst");
        // Waits until the result screen is started; peek leaves the intent in place for
        // getNextStartedActivity on the next line.
        Looping.until(() -> shadowOf(merge).peekNextStartedActivity() != null);
        Intent opened = shadowOf(merge).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(out.getPath(), opened.getStringExtra("URI_SONG"));
        assertEquals(5.0, Double.parseDouble(Tones.probe(out, "format=duration")), 0.15);
        // Silence leads, so the first second's peak must be below -60 dB; in the second run the
        // tone leads and the peak must be above -20 dB.
        assertTrue(Tones.firstSecondPeak(out) < -60);

        // Destroys the first reorder screen and remakes both files, so the second merge starts
        // again from silence first, then tone.
        pickSongs(3);
        dragSecondOntoFirst();
        assertEquals("b_tone.wav", title(0));
        File toneFirst = start("toneFirst");
        Looping.until(() -> shadowOf(merge).peekNextStartedActivity() != null);
        assertEquals(5.0, Double.parseDouble(Tones.probe(toneFirst, "format=duration")), 0.15);
        assertTrue(Tones.firstSecondPeak(toneFirst) > -20);
    }

    @Test
    public void removingBelowTwoDisablesStart() throws Exception {
        pickSongs(3);
        assertTrue(merge.startButton.isEnabled());
        // After the drag row 0 is the tone, so removing row 0 leaves only the silence; one song
        // left must disable start.
        dragSecondOntoFirst();
        holder(0).itemView.findViewById(R.id.ivRemoveMergeIndex).performClick();
        assertEquals(1, ((RecyclerView) merge.findViewById(R.id.rcvChangeIndex)).getAdapter().getItemCount());
        assertEquals("a_silence.wav", title(0));
        assertFalse(merge.startButton.isEnabled());
    }

    @Test
    public void aFailingInputReportsFailureOnceAndBringsTheListBack() throws Exception {
        pickSongs(3);
        // The tone is overwritten only after it was picked, so it stays in the list and only the
        // merge itself fails.
        try (FileOutputStream out = new FileOutputStream(tone)) {
            out.write("not audio".getBytes());
        }
        File out = start("broken");
        // Both waits are needed before counting toasts: converting clears first, and waiting for
        // the runner to stop lets a late second failure report show up as a count of 2.
        Looping.until(() -> !merge.converting);
        Looping.until(() -> !FFmpegRunner.getInstance(merge).isRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(merge.getString(R.string.ghep_am_thanh_loi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).getNextStartedActivity());
        // The changeIndexFile container must be empty after the failure, so the screen is back to
        // the list.
        assertNull(merge.getSupportFragmentManager().findFragmentById(R.id.changeIndexFile));
    }

    @Test
    public void cancelLeavesNoOutput() throws Exception {
        // A 1200-second tone keeps the merge running long enough for back to be pressed during it.
        pickSongs(1200);
        File out = start("cancelled");
        // Back during a merge asks for confirmation. Its positive button must stop the work,
        // leaving no output file, no result screen and no toast.
        merge.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(merge.converting);
        Looping.until(() -> !FFmpegRunner.getInstance(merge).isRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(out.exists());
        assertNull(shadowOf(merge).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void confirmingWhileTheServiceRunsStopsIt() throws Exception {
        pickSongs(3);
        // running is a static flag, so finally clears it to keep later tests from seeing a running
        // service.
        MCutService.running = true;
        try {
            merge.startButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // With the service marked running, proceeding stops MCutService instead of starting a
            // merge, so converting stays false.
            assertFalse(merge.converting);
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(MCutService.class.getName(), stopped.getComponent().getClassName());
        } finally {
            MCutService.running = false;
        }
    }
}
