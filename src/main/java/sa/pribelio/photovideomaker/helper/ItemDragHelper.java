package sa.pribelio.photovideomaker.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Lets an adapter ask its screen to start dragging a row.
 */
public interface ItemDragHelper {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
