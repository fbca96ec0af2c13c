// The phone's stand-in (tests and the start command only; the app's own code never calls it):
// one call makes a folder's audio files the phone's media store, gives MediaPlayer their lengths
// (MediaMetadataRetriever reads them through ProbedMetadataRetriever), and sets up the contacts.
package phone;

import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {
    private Phone() {
    }

    public static void setUp(File musicFolder) {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).folder = musicFolder;
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Map<String, String> info = Ffprobe.probe(ReflectionHelpers.getField(source, "dataSource"));
            return info == null ? null : new ShadowMediaPlayer.MediaInfo(Integer.parseInt(info.get("duration")), 0);
        });
    }

    /**
     * A phone always has a default ringtone; this one is a file of the music folder.
     */
    public static void setDefaultRingtone(File file) {
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file));
    }
}
