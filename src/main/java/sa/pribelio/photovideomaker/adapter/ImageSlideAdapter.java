/*
 * Backs an AdapterView with one full image per StringPair, loading each from the MediaStore by the
 * pair's key through Universal Image Loader. getView inflates a view and starts a load on each
 * call, while getItem and getItemId return minimal values.
 */
package sa.pribelio.photovideomaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.model.StringPair;

public class ImageSlideAdapter extends BaseAdapter {
	Context context;
	ArrayList<StringPair> images;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	
	public ImageSlideAdapter(Context context, ArrayList<StringPair> images,ImageLoader imageLoader) {
		this.context = context;
		this.images = images;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int i) {
		// A negative index yields null rather than an exception; an index past the end still
		// throws from ArrayList.get.
		if(i < 0){
			return null;
		}else
			return images.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// Inflated without a parent, so the layout attributes of the XML root are not applied, and
		// convertView is not reused.
		View view = inflater.inflate(R.layout.custom_image_slide,null);
		ImageView imageView = (ImageView)view.findViewById(R.id.imgSlide);
		// The key is appended as the last path segment of the external images content URI, so it
		// must be a MediaStore image id.
		Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.get(index).key);
		// Shows framegrid while loading and a transparent colour for an empty URI, caches in
		// memory and on disk, and decodes as RGB_565, which uses two bytes per pixel and has no
		// alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.framegrid)
		.cacheInMemory(true)
		.showImageForEmptyUri(android.R.color.transparent)
		.cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(imageUri.toString(), imageView,options);
		return view;
	}

}
