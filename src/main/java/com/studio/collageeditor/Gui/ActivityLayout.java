/*
 * Hosts a floating drag image that follows the finger over this frame while a drag is in progress.
 * The finger's position is tracked in two places: the intercept hook takes over the gesture from
 * the children, and the layout's own touch listener then moves the image. Both apply the same
 * centering offset. Drag handling applies only under two specific ViewState ids and only while the
 * dragging flag is set. On ACTION_UP, drop clears the flag, detaches and recycles the image, and
 * reports the drop point to the drop listener.
 */
package com.studio.collageeditor.Gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.util.CollageUtils;

public class ActivityLayout extends FrameLayout
{
    public ActivityLayout(Context context)
    {
        super(context);
        initTouchListener();
    }

    public ActivityLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initTouchListener();
    }

    /**
     * The floating image moved by translation; it is detached and nulled in drop.
     */
    private ImageView dragView = null;
    private Bitmap dragBitmap = null;
    private float touchX;
    private float touchY;
    /**
     * Gates all drag handling in both touch paths; drop resets it to false.
     */
    private boolean dragging = false;
    /**
     * Half of these values is subtracted from the touch point to center the drag image. drop also
     * reports them to the listener as width and height.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Returning true claims the rest of the gesture, so the following events go to this layout's
     * touch listener instead of to its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        touchX = ev.getX();
        touchY = ev.getY();

        boolean ret = false;

        // Only these two view states take part in dragging; in any other state events pass through
        // to the children.
        switch(ViewState.getCurrentId())
        {
        case 504430592:
        case 738197504:
            if(dragging)
            {
                ret = true;
                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // offsetX / 2 is integer division before the float subtraction. Example:
                        // touch 500 with offsetX 201 gives 500 - 100 = 400.
                        dragView.setTranslationX(touchX - offsetX / 2);
                        dragView.setTranslationY(touchY - offsetY / 2);
                        break;
                }
            }
        }

        return ret;
    }

    /**
     * The touch listener moves the image on DOWN and MOVE and consumes those events. UP calls drop
     * but returns false.
     */
    private void initTouchListener()
    {
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent ev)
            {
                boolean ret = false;
                if(dragging)
                {
                    touchX = ev.getX();
                    touchY = ev.getY();
                    switch(ev.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            dragView.setTranslationX(touchX - offsetX / 2);
                            dragView.setTranslationY(touchY - offsetY / 2);
                            ret = true;
                            break;
                        // Lifting the finger ends the drag at the last tracked position.
                        case MotionEvent.ACTION_UP:
                        {
                            drop(touchX, touchY);
                            break;
                        }
                    }
                }
                return ret;
            }
        });
    }

    private DropListener dropListener = null;

    /**
     * The dragging flag is cleared first, so no later event moves the image once it is gone. The
     * bitmap is unset from the view before the view is removed and the bitmap recycled.
     */
    private void drop(float x, float y)
    {
        dragging = false;
        if(dragView != null)
        {
            dragView.setImageBitmap(null);
            removeView(dragView);
            dragView = null;
        }

        // The value returned by recycleBitmap is stored back into the field.
        dragBitmap = CollageUtils.recycleBitmap(dragBitmap);
        dropListener.onDrop(x, y, offsetX, offsetY);
    }

    /**
     * Receives the drop point together with the offsets that ActivityLayout stores as offsetX and
     * offsetY.
     */
    private interface DropListener
    {
        public void onDrop(float x, float y, int width, int height);
    }
}
