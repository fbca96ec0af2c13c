// Part of the phone's stand-in (tests and the start command only): a shadow of
// MediaMetadataRetriever that reads the file's metadata with ffprobe. robolectric.properties
// installs it.
package phone;

import android.media.MediaMetadataRetriever;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ProbedMetadataRetriever {
    private Map<String, String> info;

    @Implementation
    protected void setDataSource(String path) {
        info = Ffprobe.probe(path);
        if (info == null) {
            throw new IllegalArgumentException("not an audio file: " + path);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return info.get("duration");
            case MediaMetadataRetriever.METADATA_KEY_ARTIST:
                return info.get("artist");
            case MediaMetadataRetriever.METADATA_KEY_ALBUM:
                return info.get("album");
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                return info.get("title");
            // Other keys, such as bitrate, give null here; Android reads them.
            default:
                return null;
        }
    }
}
