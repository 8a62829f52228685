/*
 * Lists font asset paths, draws each row's label in its own typeface, and passes the tapped index
 * to ImageEditingActivity through its static instance. onCreateViewHolder inflates
 * font_custom_row, and bindFont does all the per-row work.
 */
package sa.pribelio.photovideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.TextView;

import java.util.ArrayList;

import sa.pribelio.photovideomaker.ImageEditingActivity;
import sa.pribelio.photovideomaker.R;

public class FontAdapter extends RecyclerView.Adapter{
	Context context;
	ArrayList<String> fonts;
	
	public FontAdapter(Context context, ArrayList<String> fonts) {
		this.context = context;
		this.fonts = fonts;
	}
	
	public class FontViewHolder extends RecyclerView.ViewHolder{
		public TextView fontLabel;

		public FontViewHolder(View itemView) {
			super(itemView);
			
			fontLabel = (TextView) itemView.findViewById(R.id.txtFont);
		}
	}

	@Override
	public int getItemCount() {
		return fonts.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		FontViewHolder holder = createFontViewHolder(viewGroup, i);
		return holder;
	}
	
	public void bindFont(final FontViewHolder holder, final int position){
		// Creates a new Typeface from assets on every bind. The string must name a file under the
		// app's assets, or createFromAsset throws.
		holder.fontLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts.get(position)));
		holder.fontLabel.setTag(holder);
		// The click sends the position captured at bind time, which is the font's index in fonts.
		holder.fontLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageEditingActivity.instance.selectFont(position);
			}
		});
	}
	
	public FontViewHolder createFontViewHolder(ViewGroup parent, int i){
		View view = LayoutInflater.from(context).inflate(R.layout.font_custom_row, parent, false);
		FontViewHolder holder = new FontViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		FontViewHolder holder = (FontViewHolder) viewHolder;
		bindFont(holder, i);
	}
}
