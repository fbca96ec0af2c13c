/*
 * Tests AudioSelectActivity under Robolectric, using two generated tones in a temporary music
 * folder. The tests check the song list, its row text, search filtering and the storage-permission
 * gate in each mode. The static helpers grantStorage, open, row and formatSize are reused by the
 * other activity tests in this package, so changing them changes those tests too. Storage must be
 * granted before open for the list to fill.
 */
package com.zenvafen.mp3cutterjoiner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.testing.Screens;
import app.testing.Statics;
import app.testing.Tones;

import com.zenvafen.mp3cutterjoiner.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AudioSelectActivityTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private File shortTone, longTone;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        shortTone = Tones.make(new File(music.getRoot(), "short.wav"), 440, 2);
        longTone = Tones.make(new File(music.getRoot(), "long.wav"), 880, 65);
        // Gives long.wav a modification time five seconds after short.wav, so the two files never
        // share a timestamp. The test fails here if the file system refuses the change.
        assertTrue(longTone.setLastModified(shortTone.lastModified() + 5000));
        Phone.setUp(music.getRoot());
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the full lifecycle with the mode as the intent action, then drains the main looper so
     * the list has loaded before the caller asserts.
     */
    static AudioSelectActivity open(String mode) {
        AudioSelectActivity activity = Robolectric.buildActivity(AudioSelectActivity.class,
                new Intent(mode)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String row(AudioSelectActivity activity, int position, int id) {
        RecyclerView list = activity.recyclerView;
        // View holders exist only after layout; without this, findViewHolderForAdapterPosition
        // returns null and the assertNotNull below fails.
        Screens.layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSongsInEachModeAndSearchNarrowsThem() {
        grantStorage();
        for (String mode : new String[]{"cut_audio", "merge_audio", "convert_audio"}) {
            AudioSelectActivity activity = open(mode);
            assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
            assertEquals(View.GONE, activity.emptyText.getVisibility());
            assertEquals("short.wav", row(activity, 0, R.id.song_name));
            // The 2-second tone shows as "00:02" and the 65-second one as "01:05".
            assertEquals(formatSize(shortTone.length()) + " | 00:02", row(activity, 0, R.id.songDetails));
            assertEquals(formatSize(longTone.length()) + " | 01:05", row(activity, 1, R.id.songDetails));

            // "lon" matches only long.wav, so one row remains and it moves to position 0.
            activity.searchView.setQuery("lon", false);
            assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
            assertEquals("long.wav", row(activity, 0, R.id.song_name));
        }
    }

    /**
     * Builds the size text the rows show. Above 1048576 bytes it divides by 1048576 and adds "
     * MB", otherwise it divides by 1024 and adds " KB", keeping at most two decimals. For example,
     * 1572864 gives "1.5 MB" and exactly 1048576 gives "1024 KB".
     */
    static String formatSize(long bytes) {
        return new java.text.DecimalFormat("#.##").format(bytes > 1048576 ? bytes / 1048576.0 : bytes / 1024.0)
                + (bytes > 1048576 ? " MB" : " KB");
    }

    @Test
    public void refusedStorageLoadsNothingUntilGranted() {
        AudioSelectActivity activity = open("cut_audio");
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());

        // Granting alone loads nothing. The callback that follows carries 0, which is
        // PackageManager.PERMISSION_GRANTED, and that is what makes the activity load both songs
        // and hide the empty text.
        grantStorage();
        activity.onRequestPermissionsResult(45, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.emptyText.getVisibility());
    }
}
