package app.model;

/**
 * Row model for the history list. size holds the byte count as a string. lastModified starts at 0
 * and is set after construction.
 */
public class AudioItem {
    private String filePath;
    private String fileName;
    private String title;
    private String uri;
    private String size;
    private String artist;
    private String coverPath;
    private String displayName;
    private boolean selected;
    private long lastModified = 0;

    // Constructor for basic audio information
    public AudioItem(String filePath, String fileName, String title, String uri, String fileSize,
                     String artistName, String coverImagePath, String outputFileName, boolean isSelected) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.uri = uri;
        this.size = fileSize;
        this.artist = artistName;
        this.coverPath = coverImagePath;
        // The outputFileName argument is stored as displayName.
        this.displayName = outputFileName;
        this.selected = isSelected;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }
    public String getFileName() {
        return fileName;
    }
    public String getDisplayName() {
        return displayName;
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
     * Copies every field except lastModified, which stays 0. A copy therefore sorts as the oldest
     * entry.
     */
    public AudioItem(AudioItem copy) {
        this.filePath = copy.filePath;
        this.fileName = copy.fileName;
        this.title = copy.title;
        this.uri = copy.uri;
        this.size = copy.size;
        this.artist = copy.artist;
        this.coverPath = copy.coverPath;
        this.displayName = copy.displayName;
        this.selected = copy.selected;
    }
}
