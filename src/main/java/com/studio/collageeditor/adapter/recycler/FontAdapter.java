/*
 * Lists font choices in a RecyclerView as image tiles inflated from item_font_edittext, one per
 * IndexedLabel in the caller's list. Each label's position value is shown as the tile's image, and
 * a tap passes the label string to the OnFontSelectListener if one is set. onCreateViewHolder and
 * onBindViewHolder delegate to createFontView and bindFontView. The list is held by reference, so
 * its size is read anew on each count.
 */
package com.studio.collageeditor.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.multimedia.photocollage.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter {
private ArrayList<IndexedLabel> fonts = new ArrayList<IndexedLabel>();
private OnFontSelectListener fontSelectListener;
//--------------------------------------------
public static class FontViewHolder extends RecyclerView.ViewHolder{
	public ImageView fontImage;
	public FontViewHolder(View view){
		super(view);
		// The item layout must contain iv_font; without it fontImage is null and binding fails.
		fontImage = (ImageView)view.findViewById(R.id.iv_font);
	}
}
//-------------------------------------------------
public FontAdapter(ArrayList<IndexedLabel> fonts){
	this.fonts = fonts;
}
//-------------------------------------------------
public FontViewHolder createFontView(ViewGroup parent, int viewType){
	View view = LayoutInflater
			.from(parent.getContext())
			.inflate(R.layout.item_font_edittext, parent, false);
	//create
	return new FontViewHolder(view);
}
//----------------------------------------------------
public void bindFontView(FontViewHolder holder, int position){
	// The label's getPosition() value is passed to setImageResource, so it must be a drawable
	// resource id, not an index into this list.
	final ImageView imageView = holder.fontImage;
	// The click listener captures this IndexedLabel rather than the position, and it is replaced on
	// every bind, so a recycled holder reports its current font.
	final IndexedLabel font = this.fonts.get(position);
	//set resource
	imageView.setImageResource(font.getPosition());
	//bind click event
	imageView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The listener is checked at tap time, so taps made before one is set are ignored.
			if(fontSelectListener != null){
				fontSelectListener.onFontSelected(font.getLabel());
			}
		}
	});
}
//-----------------------------------------------------------
@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
		int viewType) {
	return createFontView(parent, viewType);
}
@Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	// The cast holds because onCreateViewHolder only creates FontViewHolder instances.
	bindFontView((FontViewHolder)holder, position);
}
@Override
public int getItemCount() {
	return this.fonts.size();
}
//-----------------------------------------------
public FontAdapter setOnFontSelectListener(OnFontSelectListener listener){
	// Returns the adapter for chaining; null stops selection reports.
	this.fontSelectListener = listener;
	return this;
}
public static interface OnFontSelectListener{
	void onFontSelected(String name);
}
}
