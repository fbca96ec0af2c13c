/*
 * Holds one audio file's metadata and a selection flag for list rows. Most fields are set once by
 * a constructor; only selected and lastModified change afterwards, through their setters.
 */
package app.model;

/**
 * Row model for the song and history lists. duration holds milliseconds and size the byte count,
 * both as strings. lastModified starts at 0 and is set after construction.
 */
public class AudioItem {
    private String id;
    private String name;
    private String artist;
    private String duration;
    private String path;
    private String album;
    private String albumId;
    private String size;
    private boolean selected;
    /**
     * Read by the history list to sort newest first; AudioToolFragment fills it from
     * File.lastModified after building the item.
     */
    private long lastModified = 0;

    // Constructor for basic audio information
    public AudioItem(String id, String name, String artist, String duration, String path,
                     String album, String albumId, String size, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
        this.album = album;
        this.albumId = albumId;
        this.size = size;
        this.selected = isSelected;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
    /**
     * Returns the name field, since the item keeps no separate title.
     */
    public String getTitle() {
        return name;
    }
    public long getLastModified() {
        return lastModified;
    }

    public String getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Copies every field except lastModified, so the copy holds 0 there until setLastModified is
     * called on it.
     */
    public AudioItem(AudioItem copy) {
        this.id = copy.id;
        this.name = copy.name;
        this.artist = copy.artist;
        this.duration = copy.duration;
        this.path = copy.path;
        this.album = copy.album;
        this.albumId = copy.albumId;
        this.size = copy.size;
        this.selected = copy.selected;
    }
}
