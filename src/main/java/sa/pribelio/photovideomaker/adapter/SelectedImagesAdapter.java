/*
 * Shows each StringPair of the given list as one thumbnail row, loading the picture from the
 * pair's file path through Universal Image Loader. The constructor stores the caller's list
 * reference rather than a copy, and getItemCount reads its size on each call, so the strip
 * reflects the list as it is when the adapter is notified.
 */
package sa.pribelio.photovideomaker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.SelectImageScreen;
import sa.pribelio.photovideomaker.model.StringPair;

/**
 * Horizontal strip of the picks in SelectImageScreen. It holds the shared pick list itself, so
 * the screen changes the list and then notifies this adapter.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    SelectImageScreen activity;
    ArrayList<StringPair> images;
    ImageLoader imageLoader;

    public SelectedImagesAdapter(SelectImageScreen activity, ArrayList<StringPair> images, ImageLoader imageLoader) {
        this.activity = activity;
        this.images = images;
        this.imageLoader = imageLoader;
    }

    public static class SelectedViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imgSelected);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, which attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_selected_image, viewGroup, false);
        return new SelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // This cast holds only because onCreateViewHolder returns a SelectedViewHolder for every
        // view type; a second row type would need a check here.
        SelectedViewHolder holder = (SelectedViewHolder) viewHolder;
        // The pair's value is the file path.
        imageLoader.displayImage("file://" + images.get(i).value, holder.image);
    }
}
