/*
 * Frame-picker button that inflates a fixed layout into itself and shows a frame thumbnail and a
 * frame bitmap built from a pixel array. setFrame stores the frame id, so rebuild can reinflate
 * the layout and reapply both selection and frame. clear recycles the frame bitmap and detaches
 * the children.
 */
package com.studio.collageeditor.Gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.multimedia.photocollage.R;

public class FrameButtonLayout extends LinearLayout
{
    public FrameButtonLayout(Context context)
    {
        super(context);
        this.context = context;
        contentView = (ViewGroup)inflate(context, R.layout.bottom_frame_button_layout, this);
        layoutRes = R.layout.bottom_frame_button_layout;
    }
    private boolean selected = false;
    private int layoutRes = 0;
    private int frameId = 0;
    private Context context = null;

    /**
     * The id is kept for rebuild. Both image updates are skipped while pixels is null.
     */
    public void setFrame(int resId)
    {
        this.frameId = resId;
        ImageView iconThumb = (ImageView)findViewById(R.id.iconFrameThumb);
        if(iconThumb != null && pixels != null)
        {

            int frameRes = getFrameResId();
            Bitmap thumbBitmap = BitmapFactory.decodeResource(context.getResources(), frameRes);
            iconThumb.setImageBitmap(thumbBitmap);
        }
        ImageView iconFrame = (ImageView)findViewById(R.id.iconFrame);
        if(iconFrame != null && pixels != null)
        {
            iconFrame.setImageBitmap(createFrameBitmap(pixels, frameWidth, frameHeight));
        }
    }

    /**
     * Clears the icon, recycles the stored frame bitmap and detaches the children; contentView is
     * null until rebuild inflates it again.
     */
    public void clear()
    {
        ImageView iconThumb = (ImageView) findViewById(R.id.icon);
        if (iconThumb != null)
        {
            iconThumb.setImageBitmap(null);
        }
        if (frameBitmap != null && !frameBitmap.isRecycled())
        {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        pixels = null;
        contentView.removeAllViewsInLayout();
        contentView = null;
    }

    private Bitmap frameBitmap = null;
    private int[] pixels = null;
    private int frameWidth = 0;
    private int frameHeight = 0;

    /**
     * Pixels are read row by row with stride w from offset 0, so frms needs at least w*h ints.
     * Example: w 4, h 3 reads 12 ints, and row 1 starts at index 4.
     */
    private Bitmap createFrameBitmap(int[] frms, int w, int h)
    {
        Rect r = new Rect();
        r.set(w,h,0,0);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(frms, 0, w, 0, 0, w, h);
        return b;
    }

    private int getFrameResId()
    {
        return 0;
    }

    private ViewGroup contentView = null;

    /**
     * The first child must exist, or this throws; rebuild calls it only after inflating.
     */
    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        getChildAt(0).setSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public boolean isFocused()
    {
        return contentView.getChildAt(0).isFocused();
    }

    /**
     * Fresh views start unselected and empty, so the stored selection and frame are applied again
     * after inflating.
     */
    public void rebuild()
    {
        removeAllViews();
        contentView = (ViewGroup)inflate(context, layoutRes, this);
        setSelected(selected);
        setFrame(frameId);
    }
}
