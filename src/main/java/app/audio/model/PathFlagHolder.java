package app.audio.model;

/**
 * Pairs a path with a boolean flag; nothing here gives the flag a meaning.
 */
public class PathFlagHolder {
    public boolean flag;
    public String path;

    public PathFlagHolder(boolean flag, String path) {
        this.flag = flag;
        this.path = path;
    }

    public String getPath() { return path; }
    public boolean getFlag() { return flag; }

    public void setFlag(boolean flag) { this.flag = flag; }
    public void setPath(String path) { this.path = path; }
}
