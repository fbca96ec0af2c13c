// The phone's stand-in (tests and the start command only; the app's own code never calls it):
// one call makes a folder's audio files the phone's media store, gives MediaPlayer their lengths
// (MediaMetadataRetriever reads them through ProbedMetadataRetriever), sets up the contacts and
// gives the phone the default ringtone that a phone ships.
package phone;

import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import app.testing.Tones;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {
    private static File shippedRingtone;

    private Phone() {
    }

    public static void setUp(File musicFolder) {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).folder = musicFolder;
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Map<String, String> info = Ffprobe.probe(ReflectionHelpers.getField(source, "dataSource"));
            return info == null ? null : new ShadowMediaPlayer.MediaInfo(Integer.parseInt(info.get("duration")), 0);
        });
        setDefaultRingtone(shippedRingtone());
    }

    /**
     * The ringtone the phone ships: a one-second tone made by Tones, as the tests make theirs, in a
     * folder of its own, apart from the music, so that it is not listed among the songs.
     */
    private static File shippedRingtone() {
        if (shippedRingtone == null || !shippedRingtone.exists()) {
            try {
                File folder = Files.createTempDirectory("phone-ringtones").toFile();
                folder.deleteOnExit();
                shippedRingtone = Tones.make(new File(folder, "Ring.mp3"), 660, 1);
                shippedRingtone.deleteOnExit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return shippedRingtone;
    }

    /**
     * Replaces the default ringtone that setUp gives with another file.
     */
    public static void setDefaultRingtone(File file) {
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file));
    }
}
