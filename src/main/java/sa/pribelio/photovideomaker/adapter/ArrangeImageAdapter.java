/*
 * Shows the user's picked images as a three-column reorderable grid and keeps the shared
 * MediaUtils.pickedImages list in step with what is on screen. bindImage sizes each cell, loads
 * the file or a fallback drawable, and wires delete, tap and long press. A long press hands the
 * holder to the ItemDragHelper, and the ItemTouchAdapter callbacks onItemMove and onItemDismiss
 * act on adapter positions. When a delete empties the list, control goes back to
 * ArrangeImageScreen through its static instance.
 */
package sa.pribelio.photovideomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.io.File;
import java.util.Collections;

import multiple_images_selector.util.DraweeUtils;
import multiple_images_selector.util.UriUtils;
import sa.pribelio.photovideomaker.ArrangeImageScreen;
import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.common.ScreenUtils;
import sa.pribelio.photovideomaker.helper.ItemDragHelper;
import sa.pribelio.photovideomaker.helper.ItemHighlightable;
import sa.pribelio.photovideomaker.helper.ItemTouchAdapter;

/**
 * Reorderable grid backed directly by the shared MediaUtils.pickedImages. Every removal or move
 * changes that list first and then notifies RecyclerView.
 */
public class ArrangeImageAdapter extends  RecyclerView.Adapter
implements ItemTouchAdapter
{

	Context context;
	/**
	 * Receives startDrag from the long-press listener; the adapter keeps no other drag state of
	 * its own.
	 */
	private final ItemDragHelper dragHelper;

	public ArrangeImageAdapter(Context context,ItemDragHelper dragHelper){
		this.context = context;
		this.dragHelper = dragHelper;
	}

	/**
	 * Holder for row_custom_image, the same layout SelectImageAdapter inflates. Here the drag
	 * handle, toolbar and container frames are made visible, and the view lookups run once per
	 * holder rather than on every bind.
	 */
	public static class ArrangeViewHolder extends RecyclerView.ViewHolder
	implements ItemHighlightable
	{
		FrameLayout cell;
		FrameLayout dragHandle;
		public final SimpleDraweeView thumbnail;
		Button deleteButton, editButton;
		TextView numberText;
		public FrameLayout toolbar;
		public FrameLayout container;
		public FrameLayout overlay;

		public ArrangeViewHolder(View itemView) {
			super(itemView);
			cell = (FrameLayout)itemView.findViewById(R.id.flGridRowCell);
			dragHandle = (FrameLayout)itemView.findViewById(R.id.drag);
			dragHandle.setVisibility(View.VISIBLE);
			thumbnail = (SimpleDraweeView)itemView.findViewById(R.id.image_drawee);
			assert thumbnail != null;
			numberText = (TextView)itemView.findViewById(R.id.number);
			deleteButton = (Button)itemView.findViewById(R.id.imgedelete);
			editButton = (Button)itemView.findViewById(R.id.imgedit);
			toolbar = (FrameLayout)itemView.findViewById(R.id.fl_tmanager);
			toolbar.setVisibility(View.VISIBLE);
			container = (FrameLayout)itemView.findViewById(R.id.flcontainer);
			container.setVisibility(View.VISIBLE);
			overlay = (FrameLayout)itemView.findViewById(R.id.fl_view);
		}

		/**
		 * Gray highlight while an item is held for dragging. onItemClear makes it
		 * fully transparent.
		 */
		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Reads the shared list each time, so a change made elsewhere shows only after a matching
	 * notify call.
	 */
	@Override
	public int getItemCount() {
		return MediaUtils.pickedImages.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		ArrangeViewHolder holder = createArrangeViewHolder(viewGroup, i);
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
		ArrangeViewHolder holder = (ArrangeViewHolder) viewHolder;
		bindImage(holder, i);
	}

	/**
	 * Runs on every bind, including the rebinds that a delete or move triggers, so each listener
	 * is replaced on every bind. The delete handler reads holder.getAdapterPosition() at click
	 * time instead of using the captured i.
	 */
	public void bindImage(final ArrangeViewHolder holder, final int i){

		// Labels are 1-based, so position 0 shows "1". The number comes from the bind position, so
		// a delete or move rebinds the rows whose position changed.
		holder.numberText.setText(""+(i + 1));
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// Three equal square cells per screen width. On a 1080 px wide screen each cell is 360 x
		// 360, and integer division drops any remainder.
		int gridCellWidth = (screenWidth/3);
		Log.d("Width", "" + gridCellWidth);

		ViewGroup.LayoutParams gridCellLayoutParams = new ViewGroup.LayoutParams(gridCellWidth,gridCellWidth);

		String imagePath =  MediaUtils.pickedImages.get(i).value;
		File f = new File(imagePath);
		// A path whose file no longer exists shows the bundled fallback drawable instead of an
		// empty cell.
		DraweeUtils.loadImage(f.exists() ? Uri.fromFile(f) : UriUtils.fromDrawable(R.drawable.image), holder.thumbnail);
		holder.cell.setLayoutParams(gridCellLayoutParams);

		holder.editButton.setTag(holder);
		holder.deleteButton.setTag(holder);
		holder.thumbnail.setTag(holder);

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is read at click time because the i captured at bind time goes
				// stale after an earlier row is removed or moved.
				int position = holder.getAdapterPosition();
				// The list shrinks before the notify calls, so RecyclerView sees a count that
				// matches the removal.
				MediaUtils.pickedImages.remove(position);
				Log.d("selected image Size", ""+ MediaUtils.pickedImages.size());
				notifyItemRemoved(position);
				// Rebinds every row from the removed slot to the end so the labels renumber. With
				// five images and position 1 deleted, the size becomes 4 and rows 1 to 3 are
				// rebound.
				notifyItemRangeChanged(position, MediaUtils.pickedImages.size() - position);
				// The size reaches zero here only after the last image is deleted.
				if(MediaUtils.pickedImages.size()<=0){
					ArrangeImageScreen.instance.showAddPhotoView();
				}
			}
		});

		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only hints at the gesture; reordering starts from the long press below.
				Toast.makeText(context,"Long press to change position", Toast.LENGTH_SHORT).show();
			}
		});

		holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dragHelper.startDrag(holder);
				// Returning false leaves the long click unconsumed, so other handling of the same
				// press still runs.
				return false;
			}
		});
	}

	public ArrangeViewHolder createArrangeViewHolder(ViewGroup parent, int i) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_image,parent, false);
		ArrangeViewHolder holder = new ArrangeViewHolder(view);
		return holder;
	}

	/**
	 * Moves one item by bubbling it through adjacent swaps, which shifts every item in between by
	 * one slot. From 0 to 3 on [A, B, C, D], the swaps (0,1), (1,2) and (2,3) give [B, C, D, A].
	 */
	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {

		if (fromPosition < toPosition)
		{
			for (int i = fromPosition; i < toPosition; i++)
			{
				Collections.swap(MediaUtils.pickedImages, i, i + 1);
			}
		}
		else
		{
			for (int i = fromPosition; i > toPosition; i--)
			{
				Collections.swap(MediaUtils.pickedImages, i, i - 1);
			}
		}

		// notifyItemMoved animates the move. The range that follows covers both ends inclusively,
		// so a move from 0 to 3 rebinds positions 0 through 3, a count of 4.
		notifyItemMoved(fromPosition, toPosition);
		// The payload rebinds the rows in place, so the dragged row keeps its holder.
		notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1, "number");
		// Returning true reports the move as applied.
		return true;
	}

	@Override
	public void onItemDismiss(int position) {
		// Removes by position from the shared list and notifies only that slot.
		MediaUtils.pickedImages.remove(position);
		notifyItemRemoved(position);
	}
}
