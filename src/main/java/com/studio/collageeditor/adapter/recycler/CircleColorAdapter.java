/*
 * Shows a RecyclerView of circular color swatches, one per int color in the caller's list.
 * onCreateViewHolder and onBindViewHolder delegate to createCircleView and bindCircleView. Those
 * inflate item_circle_color and give each swatch a background that DrawableBuilder builds from the
 * color and the circle shape. A tap goes to the click listener if one is set, otherwise to the
 * select listener. Both setters return the adapter so calls can be chained.
 */
package com.studio.collageeditor.adapter.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.util.DrawableBuilder;

import java.util.ArrayList;

/**
 * Extending the raw RecyclerView.Adapter produces unchecked warnings, which this annotation
 * silences.
 */
@SuppressWarnings("unchecked")
public class CircleColorAdapter extends RecyclerView.Adapter {
private Context context;
private ArrayList<Integer> colors = new ArrayList<Integer>();
private OnCircleColorClickListener clickListener;
private OnCircleColorSelectListener selectListener;
//-----------------------------------------------
public CircleColorAdapter(Context context ,ArrayList<Integer> colors ){
	this.context = context;
	this.colors = colors;
}
//-----------------------------------------------
public static class CircleViewHolder extends RecyclerView.ViewHolder{
	public ImageView imageView;
	public CircleViewHolder(View view){
		super(view);
		// The inflated item layout must contain circle_view; if it does not, imageView is null and
		// binding fails.
		imageView = (ImageView)view.findViewById(R.id.circle_view);
	}
}
//------------------------------------------------
public CircleViewHolder createCircleView(ViewGroup parent, int viewType){
	View view = LayoutInflater
			.from(parent.getContext())
			.inflate(R.layout.item_circle_color, parent, false);
	//create
	return new CircleViewHolder(view);
}
//------------------------------------------------
public void bindCircleView(CircleViewHolder holder, int position){
	ImageView imageView = holder.imageView;
	// Each entry is unboxed to an int here, so the list must not hold null colors.
	final int color = this.colors.get(position);
	//generate background
	final Drawable background = DrawableBuilder.from(context)
	.setColor(color, true)
	.setShape(R.drawable.circle_shape)
	//build
	.build()
	.toDrawable();
	//set background
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		// setBackground exists only from API 16 (JELLY_BEAN); older devices need the deprecated
		// setBackgroundDrawable.
		imageView.setBackground(background);	
	}else{
		imageView.setBackgroundDrawable(background);
	}
	//bind event click
	imageView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tap notifies at most one listener. If both are set, only onColorClick runs, and
			// onColorSelected is never reached.
			if(clickListener != null){
				clickListener.onColorClick(color);
			}else if(selectListener != null){
				selectListener.onColorSelected(color);
			}
		}
	});
}
//---------------------------------------------------
@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	return createCircleView(parent,viewType);
}
@Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	// The cast holds because onCreateViewHolder only ever creates CircleViewHolder instances.
	bindCircleView((CircleViewHolder)holder, position);
}
@Override
public int getItemCount() {
	// The count is read from the caller's list on each call, so it follows changes made to that
	// list.
	return this.colors.size();
}
//-------------------------------------------------------
public CircleColorAdapter setOnCircleColorClickListener(OnCircleColorClickListener listener){
	this.clickListener = listener;
	// Setting null here hands taps to the select listener, if one is set.
	return this;
}
//------------------------------------------------------
public CircleColorAdapter setOnCircleColorSelectListener(OnCircleColorSelectListener listener){
	this.selectListener = listener;
	return this;
}
//----------------------------------------------------------
public static interface OnCircleColorClickListener{
	void onColorClick(int color);
}
//----------------------------------------------------------
public static interface OnCircleColorSelectListener{
	void onColorSelected(int color);
}
}
