package sa.pribelio.photovideomaker.model;

/**
 * A music track: media store id, display name, file path and duration in milliseconds.
 */
public class MediaItem {
    public String id;
    public String title;
    public String path;
    public long duration;

    public MediaItem(String id, String title, String path, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }
}
