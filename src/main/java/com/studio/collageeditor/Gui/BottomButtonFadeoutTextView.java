/*
 * A TextView that always reports itself as focused and only passes focus gains to TextView, never
 * losses. TextView runs marquee scrolling for a focused view, so the label keeps scrolling
 * whatever the real focus is.
 */
package com.studio.collageeditor.Gui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class BottomButtonFadeoutTextView extends TextView
{

    public BottomButtonFadeoutTextView(Context context)
    {
        super(context);
    }
    public BottomButtonFadeoutTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Focus loss is dropped here, so TextView never sees this view lose focus.
        if(focused)
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
    }
    @Override
    public boolean isFocused() { return true; }
}
