package app.audio.model;

/**
 * The outcome of a conversion or merge: whether it succeeded, and the output path.
 */
public class PathFlagHolder {
    public boolean success;
    public String path;

    public PathFlagHolder(boolean success, String path) {
        this.success = success;
        this.path = path;
    }

    public String getPath() { return path; }
    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }
    public void setPath(String path) { this.path = path; }
}
