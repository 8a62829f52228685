/*
 * Shows each MediaItem's title and formatted duration, with play and add buttons on every row.
 * Views are looked up once in onCreateViewHolder and filled on bind, and setTracks swaps the whole
 * list and rebinds every row.
 */
package sa.pribelio.photovideomaker.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.R;
import sa.pribelio.photovideomaker.SlideMakerActivity;
import sa.pribelio.photovideomaker.model.MediaItem;

/**
 * Track list. The play and add buttons pass the item's file path, and for add also its title,
 * to SlideMakerActivity.instance.
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    Context context;
    ArrayList<MediaItem> tracks;

    public MusicAdapter(Context context, ArrayList<MediaItem> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView durationText;
        Button addButton;
        Button playButton;

        public MusicViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Turns milliseconds into H:MM:SS. For 3,725,000 ms the hours are 1, the minutes 62 and the
     * seconds 5, printed as 01:02:05 when alwaysShowHours is true and 1:02:05 otherwise.
     */
    public static String formatDuration(final long duration, boolean alwaysShowHours) {

        long hours = duration / (1000 * 60 * 60);
        // Total minutes, not minutes within the hour; the % 60 below trims it, and the seconds are
        // what remains after whole minutes.
        long minutes = duration / (1000 * 60);
        long seconds = (duration - (minutes * 1000 * 60)) / 1000;

        String result = "";

        // Padding applies only below ten hours, and hours are not wrapped, so 25 hours prints as
        // 25.
        if (alwaysShowHours && hours < 10)
            result += "0";

        result += hours + ":";

        if (minutes % 60 < 10)
            result += "0";
        result += (minutes % 60) + ":";

        if (seconds < 10)
            result += "0";
        result += seconds;

        return result;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.sel_music_customrow, viewGroup, false);

        MusicViewHolder holder = new MusicViewHolder(view);
		holder.titleText = (TextView) view.findViewById(R.id.txtMname);
		holder.durationText = (TextView) view.findViewById(R.id.txtMdurattion);
		holder.addButton = (Button) view.findViewById(R.id.btnAMusic);
		holder.playButton = (Button) view.findViewById(R.id.btnMPlay);
        // Tints the play button's background white once per holder. SRC_ATOP keeps the drawable's
        // shape and replaces its colour.
        holder.playButton.getBackground().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MusicViewHolder holder = (MusicViewHolder) viewHolder;
        Log.d("MusicName", ""+tracks.get(position).title);
        Log.d("MusicName", ""+tracks.get(position).duration);
        holder.titleText.setText(tracks.get(position).title);
        holder.durationText.setText(formatDuration(tracks.get(position).duration, true));

        // Both listeners look up tracks at the bind position when clicked, so after setTracks the
        // rebind refreshes them.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideMakerActivity.instance.playMusic(tracks.get(position).path);
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideMakerActivity.instance.selectMusic(tracks.get(position).path, tracks.get(position).title);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Replaces the list reference, not its contents, and then rebinds every row.
     */
    public void setTracks(ArrayList<MediaItem> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }
}
