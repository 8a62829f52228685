package sa.pribelio.photovideomaker.model;

/**
 * An image bucket: its id and display name.
 */
public class IndexedLabel {
    public int id;
    public String label;

    public IndexedLabel(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
