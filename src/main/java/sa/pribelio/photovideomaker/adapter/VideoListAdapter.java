/*
 * Lists saved videos as wide thumbnail cards and puts native ads at every fourth position when a
 * network is available. getItemViewType picks the type, and createVideoViewHolder builds an ad
 * container only for the ad type. Every row, ad or not, is then bound as a video. Tapping a card
 * opens VideoPreviewActivity with the video's path and finishes the hosting MyVideoListActivity.
 */
package sa.pribelio.photovideomaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

import multiple_images_selector.util.DraweeUtils;
import multiple_images_selector.util.UriUtils;
import sa.pribelio.photovideomaker.MyVideoListActivity;
import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.VideoPreviewActivity;
import sa.pribelio.photovideomaker.common.MediaUtils;
import sa.pribelio.photovideomaker.common.ScreenUtils;
import sa.pribelio.photovideomaker.model.VideoItem;

public class VideoListAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<VideoItem> videos;
    ImageLoader imageLoader;
    /**
     * Type codes that getItemViewType returns and createVideoViewHolder compares against.
     */
    int viewTypeVideo = 1;
    int viewTypeAd = 0;

    public VideoListAdapter(Context context, ArrayList<VideoItem> videos, ImageLoader imageLoader) {
        this.context = context;
        this.videos = videos;
        this.imageLoader = imageLoader;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        FrameLayout cell;
        public RelativeLayout adContainer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cell = (FrameLayout) itemView.findViewById(R.id.flGridRowCell1);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.lay_ads);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.image_drawee);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * When isNetworkAvailable returns false, every row is a video. Otherwise positions 4, 8, 12
     * and so on (never 0) get the ad type. bindVideo still runs for those rows with the video at
     * that position.
     */
    @Override
    public int getItemViewType(int position) {
        // Ternary Operator...instead of if/else
        return !MediaUtils.isNetworkAvailable(context)?viewTypeVideo:position % 4 == 0 && position != 0 ? viewTypeAd : viewTypeVideo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder holder = createVideoViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        bindVideo(holder, i);
    }

    public void bindVideo(final VideoViewHolder holder, final int position) {
        VideoItem video = videos.get(position);
        // The thumbnail comes from the video's path into the SimpleDraweeView, and a missing file
        // falls back to the bundled drawable.
        File f = new File(video.path);

        DraweeUtils.loadImage(f.exists() ? Uri.fromFile(f) : UriUtils.fromDrawable(R.drawable.image), holder.thumbnail);

        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Card height is 70 percent of screen width, so a 1080 px screen gives a 1080 x 756 card.
        int gridCellHeight = (screenWidth * 70) / 100;
        LinearLayout.LayoutParams photoCellLayoutParams = new LinearLayout.LayoutParams(screenWidth, gridCellHeight);
        holder.cell.setLayoutParams(photoCellLayoutParams);
        // 5 dp of padding on every side, converted to pixels.
        holder.cell.setPadding(MediaUtils.dpToPx(5), MediaUtils.dpToPx(5), MediaUtils.dpToPx(5), MediaUtils.dpToPx(5));

        holder.cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at the captured bind position when clicked.
                VideoItem videoItem = videos.get(position);

                // Passes the path and a videolist marker as extras. The context must be a
                // MyVideoListActivity, since it is cast and finished right after the start.
                Intent intent = new Intent(context, VideoPreviewActivity.class);
                intent.putExtra("videopath", videoItem.path);
                intent.putExtra("fromactivity", "videolist");
                context.startActivity(intent);
                ((MyVideoListActivity) context).finish();
            }
        });
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int i) {
        VideoViewHolder holder;
        // Only the ad type builds an ad view, and both branches inflate the same custom_my_video
        // layout.
        if (i == viewTypeAd) {
            RelativeLayout nativeInLt = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nativeInLt.setPadding(10, 10, 10, 10);
            nativeInLt.setLayoutParams(params);
            NativeExpressAdView adView = new NativeExpressAdView(context);
            // AdSize takes dp, so the ad asks for 320 x 300 dp; the unit id comes from the nid
            // string resource.
            adView.setAdSize(new com.google.android.gms.ads.AdSize(320, 300));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdUnitId(context.getResources().getString(R.string.nid));

            // Define layout parameters for our Native Ad.
            RelativeLayout.LayoutParams lblParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lblParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(lblParams);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_my_video, parent, false);
            holder = new VideoViewHolder(view);
            // The ad is added and requested only when isNetworkAvailable returns true. Otherwise
            // the ad-type holder behaves as a plain video row.
            if(MediaUtils.isNetworkAvailable(context)) {
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.adContainer.addView(adView);
                adView.loadAd(adRequest);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.custom_my_video, parent, false);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

}
