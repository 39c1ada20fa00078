/*
 * A horizontal scroll view with its scroll bar hidden that notifies one registered callback each
 * time it finishes a layout pass.
 */
package com.studio.collageeditor.Gui;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {
    public interface ScrollCallback {
        void onLayoutChanged();
        void onPositionChanged(int newScrollX);
    }

    /**
     * Only one callback is held; setting another replaces it.
     */
    private ScrollCallback callback = null;

    public ObservableScrollView(Context context) {
        super(context);

        // Hide the horizontal scroll bar
        setHorizontalScrollBarEnabled(false);
    }

    // Set the scroll view callback
    public void setScrollViewCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Call parent method
        return super.computeHorizontalScrollRange();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Call parent method
        super.onLayout(changed, left, top, right, bottom);

        // Post to callback
        if (callback != null) {
            // Runs after the parent's layout, so the callback sees the children's final positions;
            // with no callback set, layout proceeds silently.
            callback.onLayoutChanged();
        }
    }
}
