package sa.pribelio.photovideomaker.model;

/**
 * A music track. SlideMakerActivity.loadMusic passes (id, display name, file path, duration), so
 * mimeType holds the file path and dateAdded the duration in milliseconds, as MusicAdapter reads
 * them.
 */
public class MediaItem {
    public String id;
    public String title;
    public String mimeType;
    public long dateAdded;

    public MediaItem(String id, String title, String mimeType, long dateAdded) {
        this.id = id;
        this.title = title;
        this.mimeType = mimeType;
        this.dateAdded = dateAdded;
    }
}
