package sa.pribelio.photovideomaker.helper;

/**
 * Implemented by an adapter whose items ItemTouchCallback can move or dismiss.
 */
public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
