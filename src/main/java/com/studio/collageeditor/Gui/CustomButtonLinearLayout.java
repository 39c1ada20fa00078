/*
 * A LinearLayout that calls an optional callback after every layout pass, once its children have
 * been positioned.
 */
package com.studio.collageeditor.Gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomButtonLinearLayout extends LinearLayout
{
    public CustomButtonLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private BottomLayoutCallback bottomLayoutCallback = null;

    public void setBottomLayoutCallback(BottomLayoutCallback callback)
    {
        this.bottomLayoutCallback = callback;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // super runs first, so the callback sees the final child positions; it fires whether or
        // not the bounds changed.
        super.onLayout(changed, l, t, r, b);
        if(bottomLayoutCallback != null)
        {
            bottomLayoutCallback.onLayoutFinished();
        }
    }

    public interface BottomLayoutCallback
    {
        public abstract void onLayoutFinished();
    }
}
