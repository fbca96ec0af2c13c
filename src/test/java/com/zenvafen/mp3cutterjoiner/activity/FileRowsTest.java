/*
 * Checks the file rows used both by the home screen's history tabs and by the song list. It covers
 * ordering, filtering and opening, setting a file as ringtone or alarm through the write-settings
 * round trip, and deleting behind a confirmation. setUp puts three files in the cut output folder:
 * two tones five seconds apart and a 100-byte file. Only the two tones are expected in the cut
 * tab, newest first. The tests lean on helpers from AudioSelectActivityTest, CutActivityTest and
 * HomeActivityTest.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.testing.Looping;
import app.testing.Screens;
import app.testing.Statics;
import app.testing.Tones;
import app.util.FileUtils;

import com.zenvafen.mp3cutterjoiner.R;

import java.io.File;
import java.io.FileOutputStream;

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

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class FileRowsTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private File older, newer;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        Phone.setUp(music.getRoot());
        AudioSelectActivityTest.grantStorage();
        String cutFolder = FileUtils.getOutputDirectory(RuntimeEnvironment.getApplication(), "cut_audio");
        older = Tones.make(new File(cutFolder, "older.mp3"), 440, 3);
        newer = Tones.make(new File(cutFolder, "newer.wav"), 660, 2);
        // Makes newer.wav five seconds newer, which decides the newest-first order checked in
        // cutTab.
        assertTrue(newer.setLastModified(older.lastModified() + 5000));
        // 100 zero bytes named like an mp3. cutTab waits for exactly two rows, so this file must
        // be left out.
        try (FileOutputStream tiny = new FileOutputStream(new File(cutFolder, "tiny.mp3"))) {
            tiny.write(new byte[100]);
        }
    }

    /** The cut tab's list once its folder scan has finished and sorted the rows. */
    private static RecyclerView cutTab(HomeActivity home) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.viewPager);
        RecyclerView list = (RecyclerView) Screens.find(pager, R.id.rcvmusichis, 0);
        // The tab fills in after a folder scan. The condition keeps laying out the list and
        // checking until it holds two rows with newer.wav first.
        Looping.until(() -> {
            Screens.layOut(list);
            return list.getAdapter().getItemCount() == 2 && "newer.wav".equals(text(list, 0, R.id.song_name));
        });
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Drains the looper so the confirmation exists, clicks yes or no, and drains again so the
     * choice has taken effect. This is the AppCompat dialog, while the write-settings prompts are
     * the framework kind; both use the same button constants.
     */
    private static void confirm(boolean yes) {
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(yes ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyTabsListBigAudioFilesNewestFirstAndOpenThem() throws Exception {
        HomeActivity home = HomeActivityTest.start();
        RecyclerView list = cutTab(home);
        // History rows put the duration before the size, the reverse of the song list's "size |
        // 00:02".
        assertEquals("00:02 | " + AudioSelectActivityTest.formatSize(newer.length()), text(list, 0, R.id.songDetails));
        assertEquals("older.mp3", text(list, 1, R.id.song_name));
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The merge tab has no files, so its empty text shows.
        View mergeTab = Screens.find(pager, R.id.tvAudioEmpty, 1);
        assertEquals(View.VISIBLE, mergeTab.getVisibility());

        // Row 1 is older.mp3, and opening it starts CutActivity on that file.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), opened.getComponent().getClassName());
        CutActivity cut = org.robolectric.Robolectric.buildActivity(CutActivity.class, opened).setup().get();
        assertEquals("older.mp3", ((TextView) cut.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void historyTabsListTheirFilesAgainAfterARotation() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        cutTab(home.get());
        // recreate rebuilds the activity as a rotation does. The new instance must scan and show
        // the same two rows again.
        home.recreate();
        cutTab(home.get());
    }

    @Test
    public void historyRowSetsRingtoneAfterTheWriteSettingsRoundTrip() throws Exception {
        CutActivityTest.allowWriteSettings(false);
        HomeActivity home = HomeActivityTest.start();
        RecyclerView list = cutTab(home);
        // Row 0 is newer.wav, so that is the file expected to become the ringtone.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivOptionMenu).performClick();
        Screens.tapPopupItem(home, "Ringtone");
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        CutActivityTest.allowWriteSettings(true);
        // The result comes back cancelled, but the permission is now allowed, so the pending
        // ringtone is applied.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.fromFile(newer), RingtoneManager.getActualDefaultRingtoneUri(home, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void historyRowIsDeletedOnlyAfterConfirming() throws Exception {
        HomeActivity home = HomeActivityTest.start();
        RecyclerView list = cutTab(home);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivOptionMenu).performClick();
        Screens.tapPopupItem(home, "Delete");
        // Declining keeps the file and both rows.
        confirm(false);
        assertTrue(newer.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivOptionMenu).performClick();
        Screens.tapPopupItem(home, "Delete");
        confirm(true);
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // Accepting deletes the file, drops its row from the adapter and shows the success toast.
        assertEquals(home.getString(R.string.xoa_file_thanh_cong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songRowInCutModeSetsAlarmAndDeletes() throws Exception {
        File song = Tones.make(new File(music.getRoot(), "song.mp3"), 440, 3);
        AudioSelectActivity select = AudioSelectActivityTest.open("cut_audio");
        // Lays out the list so row 0's holder exists before its menu button is clicked.
        AudioSelectActivityTest.row(select, 0, R.id.song_name);
        // The permission is refused only now, after the list has loaded.
        CutActivityTest.allowWriteSettings(false);
        select.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivOptionMenu).performClick();
        Screens.tapPopupItem(select, "Alarm");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(select).getNextStartedActivity();
        CutActivityTest.allowWriteSettings(true);
        shadowOf(select).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.fromFile(song), RingtoneManager.getActualDefaultRingtoneUri(select, RingtoneManager.TYPE_ALARM));

        select.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivOptionMenu).performClick();
        Screens.tapPopupItem(select, "Delete");
        confirm(true);
        assertFalse(song.exists());
        // The list ends empty, so the cut-folder files from setUp are not shown in this list.
        assertEquals(0, select.recyclerView.getAdapter().getItemCount());
        assertEquals(select.getString(R.string.xoa_file_thanh_cong), ShadowToast.getTextOfLatestToast());
    }
}
