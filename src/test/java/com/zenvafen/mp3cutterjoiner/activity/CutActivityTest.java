/*
 * Exercises CutActivity, the screen that plays a finished song and offers share, open-with and
 * setting the song as ringtone, notification or alarm. setUp posts a sticky SongHolder built from
 * the tone's metadata, then starts the activity with the song path in "URI_SONG". It keeps the
 * controller so tests can drive pause, resume and destroy. Playback is checked through the private
 * mediaPlayer field and the shadow looper clock, where idleFor advances simulated time.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import android.app.AlertDialog;

import app.audio.AudioFormatter;
import app.audio.model.SongHolder;
import app.testing.Screens;
import app.testing.Statics;
import app.testing.Tones;
import app.util.EventBusHelper;

import com.zenvafen.mp3cutterjoiner.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private File song;
    private CutActivity cut;
    private ActivityController<CutActivity> controller;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        Phone.setUp(music.getRoot());
        song = Tones.make(new File(music.getRoot(), "song.mp3"), 440, 3);
        // Posted as a sticky event before the activity is built, so it is still held for the
        // activity when the activity starts.
        EventBusHelper.postStickyEvent(new SongHolder(
                AudioFormatter.readAudioMetadata(song.getPath(), song.getName(), String.valueOf(song.length()))));
        controller = Robolectric.buildActivity(CutActivity.class, new Intent().putExtra("URI_SONG", song.getPath())).setup();
        cut = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app write system settings, as the user does on the write-settings screen. */
    static void allowWriteSettings(boolean allowed) {
        // MODE_ERRORED represents a refusal. Settings.System.canWrite follows this app-op, as
        // asserted in the first settings test. FileRowsTest reuses this helper.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void tap(String label) {
        // Clicks the view carrying the label, then drains the looper so the click's work has run.
        Screens.withText(cut.getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Uri defaultUri(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
    }

    /** Touches the seek bar at the given fraction of its length, as a finger does. */
    private static void touch(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // Places x inside the padded track. With width 200, padding 10 on each side and fraction
        // 0.8, x is 10 + 180 × 0.8 = 154. y is the vertical middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // A down followed by an up 10 ms later at the same point forms one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesResumesSeeksAndPlaysAgainAfterTheEnd() {
        MediaPlayer player = ReflectionHelpers.getField(cut, "mediaPlayer");
        assertEquals("song.mp3", ((TextView) cut.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("00:00:03", ((TextView) cut.findViewById(R.id.tvSumTime)).getText().toString());
        // Playback starts by itself as soon as the screen opens.
        assertTrue(player.isPlaying());

        // Advances the looper clock by one second, so about 1000 ms plays before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        cut.playButton.performClick();
        assertFalse(player.isPlaying());
        int paused = cut.pausedPosition;
        assertEquals(1000, paused, 100);
        // Resuming continues from pausedPosition within 50 ms rather than from the start.
        cut.playButton.performClick();
        assertTrue(player.isPlaying());
        assertEquals(paused, player.getCurrentPosition(), 50);

        SeekBar bar = cut.findViewById(R.id.seekBar);
        // 80% of the 3-second bar is about 2400 ms, hence the check for more than 2000. The player
        // follows the bar within 50 ms.
        touch(bar, 0.8f);
        assertEquals(bar.getProgress(), player.getCurrentPosition(), 50);
        assertTrue(player.getCurrentPosition() > 2000);

        // One more second runs past the 3000 ms end, so playback has stopped. Pressing play then
        // restarts with the bar at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(player.isPlaying());
        cut.playButton.performClick();
        assertTrue(player.isPlaying());
        assertEquals(0, bar.getProgress());

        // The toolbar's home item opens HomeActivity and finishes this screen.
        shadowOf(cut).clickMenuItem(android.R.id.home);
        assertEquals(HomeActivity.class.getName(), shadowOf(cut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cut.isFinishing());
    }

    @Test
    public void seekingWhilePausedPlaysOnAndTheBarFollows() {
        MediaPlayer player = ReflectionHelpers.getField(cut, "mediaPlayer");
        // Pauses first. Touching the bar at 0.3 then resumes playback, and after one second the
        // bar has advanced about 1000 ms, within 300.
        cut.playButton.performClick();
        SeekBar bar = cut.findViewById(R.id.seekBar);
        touch(bar, 0.3f);
        assertTrue(player.isPlaying());
        int from = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(from + 1000, bar.getProgress(), 300);
    }

    @Test
    public void leavingPausesAndComingBackPlaysOn() {
        MediaPlayer player = ReflectionHelpers.getField(cut, "mediaPlayer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Pausing the activity pauses the player. The second spent paused doesn't advance it, so
        // resume continues at about 1000 ms.
        controller.pause();
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.resume();
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getCurrentPosition(), 100);
    }

    @Test
    public void closingTheScreenReleasesThePlayerAndStopsPollingForAds() {
        MediaPlayer player = ReflectionHelpers.getField(cut, "mediaPlayer");
        // After destroy and a second of idling, the player must be in END, meaning released, and
        // adHandler must hold no queued adRefreshTask.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(cut.adHandler.hasCallbacks(cut.adRefreshTask));
    }

    @Test
    public void sharesAndOpensWithAChooserCarryingTheFile() {
        for (String label : new String[]{"Share", "Open with"}) {
            tap(label);
            Intent chooser = shadowOf(cut).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("audio/*", inner.getType());
            ArrayList<Uri> streams = inner.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(Uri.fromFile(song), streams.get(0));
            if (label.equals("Open with")) {
                assertEquals(Uri.fromFile(song), inner.getData());
            }
        }
    }

    @Test
    public void setsTheDefaultsWhenWritingSettingsIsAllowed() {
        allowWriteSettings(true);
        // Confirms the app-op mode is what Settings.System.canWrite reports, before the taps rely
        // on it.
        assertTrue(Settings.System.canWrite(cut));
        tap("Ringtone");
        assertEquals(Uri.fromFile(song), defaultUri(RingtoneManager.TYPE_RINGTONE));
        assertEquals(cut.getString(R.string.message_default_ringtone_success), ShadowToast.getTextOfLatestToast());
        tap("Notification");
        assertEquals(Uri.fromFile(song), defaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void asksForWriteSettingsThenSetsTheAlarmOnReturn() {
        // Writing is refused, so tapping Alarm shows a dialog. Its positive button opens the
        // system write-settings screen and leaves the alarm unset.
        allowWriteSettings(false);
        tap("Alarm");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(cut).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(null, defaultUri(RingtoneManager.TYPE_ALARM));

        allowWriteSettings(true);
        // The settings screen returns cancelled, yet the alarm is set. The activity acts on the
        // permission now being granted, not on the result code.
        shadowOf(cut).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.fromFile(song), defaultUri(RingtoneManager.TYPE_ALARM));
        assertEquals(cut.getString(R.string.message_default_alarm_success), ShadowToast.getTextOfLatestToast());
    }
}
