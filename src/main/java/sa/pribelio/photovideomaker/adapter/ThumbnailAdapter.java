/*
 * Shows fixed 70 dp thumbnails loaded by Universal Image Loader from the strings in paths, and
 * reports the tapped position to SlideMakerActivity.showFrame. Sizing and the click listener are
 * set once per holder in onCreateViewHolder. Bind only loads the image and stores the holder as
 * the cell tag for onClick.
 */
package sa.pribelio.photovideomaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.SlideMakerActivity;
import sa.pribelio.photovideomaker.common.MediaUtils;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
	
	Context context;
	/**
	 * Each entry goes to displayImage as a string, so it must be a URI form that the loader
	 * accepts.
	 */
	ArrayList<String> paths;
	ImageLoader imageLoader;
	public ThumbnailAdapter(ImageLoader imageLoader, Context context, ArrayList<String> paths) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.paths = paths;
	}
	
	@Override
	public int getItemCount() {
		return paths.size();
	}
	
	public static class ThumbViewHolder extends RecyclerView.ViewHolder{
		FrameLayout cell;
		ImageView thumbnail;
		
		public ThumbViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, viewGroup, false);
		
		ThumbViewHolder holder = new ThumbViewHolder(view);
		holder.cell = (FrameLayout) view.findViewById(R.id.flGridRowCell);
		holder.thumbnail = (ImageView) view.findViewById(R.id.mcThummb);
		// The size depends only on density, so it is fixed at creation rather than repeated on
		// every bind.
		int widthHeightCell=((MediaUtils.dpToPx(70)));
		ViewGroup.LayoutParams photoCellLayoutParams=new ViewGroup.LayoutParams(widthHeightCell,widthHeightCell);
		holder.cell.setLayoutParams(photoCellLayoutParams);
		holder.cell.setOnClickListener(this);
		
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		ThumbViewHolder holder = (ThumbViewHolder) viewHolder;
		
		// Unlike the MediaStore adapters, no empty-URI image is set here, only the framegrid
		// placeholder while loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.framegrid)
		.cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// String concatenation turns a null entry into the text null instead of passing null.
		imageLoader.displayImage(""+paths.get(i),holder.thumbnail,options);
		
		holder.cell.setTag(holder);
		holder.thumbnail.setTag(holder);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.flGridRowCell){
			ThumbViewHolder holder = (ThumbViewHolder) v.getTag();
			// Uses the adapter position at click time, so it matches paths after any notified
			// change.
			SlideMakerActivity.instance.showFrame(holder.getAdapterPosition());
		}
	}
}
