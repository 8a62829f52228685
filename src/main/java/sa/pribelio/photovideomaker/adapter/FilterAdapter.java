/*
 * Renders one preview tile per GPUImage filter and reports the position of a tapped tile to
 * ImageEditingActivity. Every bind loads the same source bitmap, applies that row's filter through
 * one shared GPUImage object and shows the result, all on the calling thread. The click listener
 * is attached once per holder in onCreateViewHolder, and onClick finds the holder through the cell
 * tag set during bind.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import sa.pribelio.photovideomaker.ImageEditingActivity;
import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.common.MediaUtils;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
	
	Context context;
	ArrayList<GPUImageFilter> filters;
	ImageLoader imageLoader;
	/**
	 * Shared by all rows. Each bind overwrites its filter and image before rendering, so it holds
	 * only the last bound row's settings.
	 */
	GPUImage gpuImage;
	
	public FilterAdapter(ImageLoader imageLoader, Context context, ArrayList<GPUImageFilter> filters) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.filters = filters;
		
		gpuImage = new GPUImage(context);
	}

	@Override
	public int getItemCount() {
		return filters.size();
	}
	
	public static class FilterViewHolder extends RecyclerView.ViewHolder{
		FrameLayout cell;
		ImageView thumbnail;
		
		public FilterViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, viewGroup, false);
		
		FilterViewHolder holder = new FilterViewHolder(view);
		holder.cell = (FrameLayout) view.findViewById(R.id.flGridRowCell);
		// The adapter itself is the listener, so one handler serves every cell.
		holder.cell.setOnClickListener(this);
		holder.thumbnail = (ImageView) view.findViewById(R.id.mcThummb);
		
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		FilterViewHolder holder = (FilterViewHolder) viewHolder;
		
		// Loaded synchronously on every bind, so each row waits until the bitmap is ready.
		Bitmap bMap = imageLoader.loadImageSync("drawable://2130837679");
		
		// Both setters run per row because the GPUImage instance is shared between rows.
		gpuImage.setFilter(filters.get(i));
		gpuImage.setImage(bMap);
		
		// Fixed 95 dp square per tile, converted to pixels for the current density.
		int widthHeightCell=((MediaUtils.dpToPx(95)));
		ViewGroup.LayoutParams photoCellLayoutParams=new ViewGroup.LayoutParams(widthHeightCell,widthHeightCell);
		holder.cell.setLayoutParams(photoCellLayoutParams);
		holder.thumbnail.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
		
		holder.cell.setTag(holder);
		holder.thumbnail.setTag(holder);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.flGridRowCell){
			// The tag is the holder set in bind, and its adapter position is read at click time.
			FilterViewHolder holder = (FilterViewHolder) v.getTag();
			
			ImageEditingActivity.instance.selectFilter(holder.getAdapterPosition());
			
		}
	}
}
