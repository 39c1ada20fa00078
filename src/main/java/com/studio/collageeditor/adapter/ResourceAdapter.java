/*
 * Supplies an AbsListView with one image cell per drawable resource id in the caller's list, and
 * reports the tapped id to an optional listener. The adapter keeps a reference to the list it is
 * given, so later changes to that list show up in getCount and getView.
 */
package com.studio.collageeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ResourceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Integer> resources = new ArrayList<Integer>();
	private OnResourceClickListener listener = null;
//----------------------------------------------------
public ResourceAdapter(Context _context, ArrayList<Integer> _resources){
	this.context = _context;
	this.resources = _resources;
}	
//----------------------------------------------------	
	public int getCount() {
		return this.resources.size();
	}

	public Object getItem(int position) {
		return this.resources.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list is reordered or
		// changed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only newly created cells get the fixed 180 by 180 pixel layout params; a recycled view
		// keeps the params it was created with.
		if(convertView == null){
			imageView = new ImageView(context);
			imageView.setLayoutParams(new 
					AbsListView.LayoutParams(180, 180));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else{
			imageView = (ImageView)convertView;
		}
		imageView.setImageResource(resources.get(position));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		//bind event
		imageView.setOnClickListener(new View.OnClickListener() {
			//---------------------------------------------
			@Override
			public void onClick(View view) {
				// The listener is read at tap time, so one set after binding still gets taps. The
				// position is captured per bind, and each bind replaces the click listener, so a
				// recycled cell reports its current resource.
				if(listener != null){
					listener.onResourceClick(resources.get(position));
				}
			}
		});
		return imageView;
	}

//--------------------------------------------	
public ResourceAdapter setOnResourceClickListener(OnResourceClickListener listener){
	// Returns the adapter for chaining. Passing null stops further reports.
	this.listener = listener;
	return this;
}
public static interface OnResourceClickListener{
	void onResourceClick(int resId);
}
}
