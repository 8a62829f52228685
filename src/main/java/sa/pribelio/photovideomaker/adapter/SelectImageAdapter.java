/*
 * Shows gallery images as a four-column grid, with a counter on each cell taken from
 * MediaUtils.selectedList. Binding sizes the cell, sets the counter text and loads the thumbnail
 * from the MediaStore. A tap sends the image's value and key, plus the cell's counter view, to
 * SelectImageScreen.addImage. The context must be a SelectImageScreen, because onClick casts the
 * shared context to it.
 */
package sa.pribelio.photovideomaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.SelectImageScreen;
import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.model.StringPair;

@SuppressLint("DefaultLocale") public class SelectImageAdapter extends RecyclerView.Adapter implements View.OnClickListener{
	
	/**
	 * Static, so each construction replaces the context that every instance uses for inflation and
	 * for the cast in onClick.
	 */
	static Context context;
	ArrayList<StringPair> images;
	ImageLoader imageLoader;
	
	public SelectImageAdapter(ImageLoader imageLoader, Context context, ArrayList<StringPair> images) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.images = images;
	}
	
	public static class SelectImageViewHolder extends RecyclerView.ViewHolder{
		FrameLayout cell;
		ImageView thumbnail;
		FrameLayout counterFrame;
		TextView counterText;
		
		/**
		 * Uses the same row_custom_image layout as ArrangeImageAdapter, with only the counter
		 * frame turned on here.
		 */
		public SelectImageViewHolder(View itemView) {
			super(itemView);
			cell = (FrameLayout)itemView.findViewById(R.id.flGridRowCell);
			counterFrame = (FrameLayout)itemView.findViewById(R.id.framCounter);
			counterFrame.setVisibility(View.VISIBLE);
			counterText = (TextView)itemView.findViewById(R.id.cnumber);
			thumbnail = (ImageView)itemView.findViewById(R.id.imgThumb);
		}
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		SelectImageViewHolder holder = createImageViewHolder(viewGroup, i);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		SelectImageViewHolder holder = (SelectImageViewHolder) viewHolder;
		bindImage(holder, i);
	}
	
	public void bindImage(SelectImageViewHolder holder, int i){
		
		//Photo cell size
		int widthHeightCell=(MediaUtils.getScreenWidth()/4);
		
		// Screen width over four, so a 1080 px screen gives 270 x 270 cells.
		ViewGroup.LayoutParams photoCellLayoutParams=new ViewGroup.LayoutParams(widthHeightCell,widthHeightCell);
		holder.cell.setLayoutParams(photoCellLayoutParams);

		// Show the selection counter if this image is already selected
		holder.counterText.setText("");
		// Linear scan that matches the image's key against each selected imageId. The first match
		// sets the text to its count, 0 included. With no match the text stays cleared from the
		// line above, which a recycled holder needs.
		for (int j = 0; j < MediaUtils.selectedList.size(); j++) {
			
			if(MediaUtils.selectedList.get(j).imageId.equals(images.get(i).key)){
				
				if(MediaUtils.selectedList.get(j).count == 0)
					holder.counterText.setText("0");
				else{
					holder.counterText.setText(""+ MediaUtils.selectedList.get(j).count);
				}
					break;
			}
		}
		// The key is the MediaStore image id appended to the external images URI.
		Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.get(i).key);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.framegrid)
		.cacheInMemory(true)
		.showImageForEmptyUri(android.R.color.transparent)
		.cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		imageLoader.displayImage(imageUri.toString(),holder.thumbnail,options);
		holder.cell.setTag(holder);
		holder.counterText.setTag(holder);
		
		
		// The listener is the adapter, which finds this holder again through the tag set just
		// above.
		holder.cell.setOnClickListener(this);
	}
	
	public SelectImageViewHolder createImageViewHolder(ViewGroup parent, int i){
		View view = LayoutInflater.from(context).inflate(R.layout.row_custom_image, parent, false);
		SelectImageViewHolder holder = new SelectImageViewHolder(view);
		return holder;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.flGridRowCell){
			// The position is read at click time, and addImage also receives this cell's counter
			// TextView.
			SelectImageViewHolder tempHolder = (SelectImageViewHolder)v.getTag();
		 ((SelectImageScreen) context).addImage(images.get(tempHolder.getAdapterPosition()).value,images.get(tempHolder.getAdapterPosition()).key,tempHolder.counterText);}
	}
}
