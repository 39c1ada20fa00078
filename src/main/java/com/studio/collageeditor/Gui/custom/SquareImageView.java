/*
 * Measures as a normal ImageView, then sets the height equal to the measured width, so the view is
 * always square with its side taken from the width.
 */
package com.studio.collageeditor.Gui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}	
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The parent measure runs first, so getMeasuredWidth returns the width it chose.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
