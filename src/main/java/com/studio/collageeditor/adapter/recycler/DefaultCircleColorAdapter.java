/*
 * A CircleColorAdapter subclass that adds nothing and passes its context and colors straight
 * through.
 */
package com.studio.collageeditor.adapter.recycler;

import android.content.Context;

import java.util.ArrayList;

public class DefaultCircleColorAdapter extends CircleColorAdapter {
public DefaultCircleColorAdapter(Context context, ArrayList<Integer> colors) {
	super(context, colors);
}
}
