/*
 * Pairs an image id string with an integer count in two public, mutable fields.
 */
package sa.pribelio.photovideomaker.model;

public class NamedCount {
    public String imageId;
    public int count;

    public NamedCount(String imageId, int count) {
        this.imageId = imageId;
        this.count = count;
    }
}
