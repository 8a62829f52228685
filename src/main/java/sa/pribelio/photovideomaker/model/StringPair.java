package sa.pribelio.photovideomaker.model;

/**
 * A media store image: key is the row id, value the file path.
 */
public class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
