package sa.pribelio.photovideomaker.helper;

/**
 * Implemented by a view holder that marks itself while it is being dragged.
 */
public interface ItemHighlightable {
    void onItemSelected();

    void onItemClear();
}
