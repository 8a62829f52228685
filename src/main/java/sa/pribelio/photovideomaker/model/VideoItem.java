package sa.pribelio.photovideomaker.model;

/**
 * A saved video: media store id, file path and duration in milliseconds.
 */
public class VideoItem {
    public String id;
    public String path;
    public long duration;

    public VideoItem(String id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }
}
