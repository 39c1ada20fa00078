/*
 * An ImageView that, after its normal drawing, lets a callback paint an overlay and then draws
 * overscroll glows on the four edges while the image is zoomed in. Zoom means both scale factors
 * of the transform's start matrix exceed 1. The wrapped touch listener raises each glow's alpha,
 * or starts a background fade, according to the ZoomStateListener. onLayout fits the view between
 * the provider's top and bottom insets and then signals the layout callback. The transform, the
 * insets provider, the zoom listener and the glows are shared by drawing, touch and layout.
 */
package com.studio.collageeditor.Gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.assistant.BaseEditorController;
import com.studio.collageeditor.assistant.ImageTransform;
import com.studio.collageeditor.util.CollageUtils;

public class ImageEditView extends ImageView
{
    public ImageEditView(Context context)
    {
        super(context);
        this.context = context;
    }
    public ImageEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    public ImageEditView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private DrawCallback drawCallback = null;
    /**
     * Used without a null check in onLayout, so it must be set before the first layout that
     * changes bounds.
     */
    private BaseEditorController.ViewSizeProvider viewInsets = null;
    private LayoutCallback layoutCallback = null;
    private Context context = null;
    private ImageTransform transform = null;
    /**
     * Thickness in pixels of the band each glow is cut to in updateBounds.
     */
    private final int glowLimit = 100;

    public void setPinchZoomCallback(ZoomStateListener zoomListener)
    {
        this.zoomListener = zoomListener;
    }
    public void setOnDrawCallback(DrawCallback cb)
    {
        this.drawCallback = cb;
    }

    public void setOnLayoutCallback(LayoutCallback cb)
    {
        this.layoutCallback = cb;
    }

    public void setInitViewCallback(BaseEditorController.ViewSizeProvider insets)
    {
        this.viewInsets = insets;
    }

    /**
     * The save/restore pair keeps any canvas transform or clip made by the overlay from affecting
     * the glows. Glows are drawn only when an overlay callback is set.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(drawCallback != null)
        {
            canvas.save();
            drawCallback.onDrawOverlay(canvas);
            canvas.restore();
            drawGlows(canvas);
        }
    }

    /**
     * Returns the display width, not this view's width.
     */
    public int getViewBufferWidth()
    {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Example: height 1800 with insets 100 and 200 gives 1500.
     */
    public int getViewBufferHeight()
    {
        int buffer = getHeight();
        if(viewInsets != null)
        {
            buffer = buffer - (viewInsets.getTopInset() + viewInsets.getBottomInset());
        }
        return buffer;
    }

    /**
     * Recycles the four glow bitmaps. With context cleared, a running fade stops posting
     * invalidates.
     */
    public void release()
    {
        transform = null;
        if(glowRight != null)
        {
            glowRight.recycle();
        }
        glowRight = null;
        if(glowLeft != null)
        {
            glowLeft.recycle();
        }
        glowLeft = null;
        if(glowTop != null)
        {
            glowTop.recycle();
        }
        glowTop = null;
        if(glowBottom != null)
        {
            glowBottom.recycle();
        }
        glowBottom = null;
        context = null;
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
    }

    /**
     * Acts only when the bounds changed. An inset of 0 or less becomes 1. Because setTop runs
     * first, getHeight already reflects the new top. Example: bounds 0..2000 with insets 120 and
     * 80 give top 120, height 1880, buffer 1680 and bottom 1800, which is kept unless it exceeds
     * the screen height.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if(changed)
        {
            int top = viewInsets.getTopInset();
            top = top <= 0 ? 1 : top;
            setTop(top);
            int bottom = top + getViewBufferHeight();
            if(context != null)
            {
                bottom = bottom > context.getResources().getDisplayMetrics().heightPixels ? context.getResources().getDisplayMetrics().heightPixels : bottom;
                setBottom(bottom);
                // layoutCallback is called without a null check, so it must be set whenever a
                // context is present.
                layoutCallback.onLayoutReady();
            }
        }
    }

    /**
     * The listener must be non-null, since it is called unguarded, and its result is returned
     * unchanged. After each event, each edge glow is raised or faded according to the zoom
     * listener. With no transform the matrix values stay 0, so no glow is touched.
     */
    @Override
    public void setOnTouchListener(final OnTouchListener listener)
    {
        super.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                boolean ret = listener.onTouch(view, motionEvent);
                if(transform != null)
                {
                    float[] arr = new float[9];
                    if(transform != null)
                    {
                        transform.getStartMatrix().getValues(arr);
                    }
                    if(zoomListener != null && arr[Matrix.MSCALE_X] > 1.0f && arr[Matrix.MSCALE_Y] > 1.0f)
                    {
                        if(glowTop != null)
                        {
                            if(zoomListener.isTopGlowEnabled())
                            {
                                glowTop.show();
                            }
                            else
                            {
                                glowTop.fadeOut();
                            }
                        }
                        if(glowBottom != null)
                        {
                            if(zoomListener.isBottomGlowEnabled())
                            {
                                glowBottom.show();
                            }
                            else
                            {
                                glowBottom.fadeOut();
                            }
                        }
                        if(glowLeft != null)
                        {
                            if(zoomListener.isLeftGlowEnabled())
                            {
                                glowLeft.show();
                            }
                            else
                            {
                                glowLeft.fadeOut();
                            }
                        }
                        if(glowRight != null)
                        {
                            if(zoomListener.isRightGlowEnabled())
                            {
                                glowRight.show();
                            }
                            else
                            {
                                glowRight.fadeOut();
                            }
                        }
                    }
                }
                return ret;
            }
        });
    }

    /**
     * When the view is not zoomed in (scale exactly 1.0 counts as not zoomed), every glow's alpha
     * is reset to 0, so the next zoom starts from nothing.
     */
    private void drawGlows(Canvas canvas)
    {
        float[] arr = new float[9];
        if(transform != null)
        {
            transform.getStartMatrix().getValues(arr);
        }
        if(zoomListener != null && arr[Matrix.MSCALE_X] > 1.0f && arr[Matrix.MSCALE_Y] > 1.0f)
        {
            if(glowTop != null)
            {
                glowTop.draw(canvas);
            }
            if(glowBottom != null)
            {
                glowBottom.draw(canvas);
            }
            if(glowLeft != null)
            {
                glowLeft.draw(canvas);
            }
            if(glowRight != null)
            {
                glowRight.draw(canvas);
            }
        }
        else
        {
            if(glowTop != null)
            {
                glowTop.alpha = 0;
            }
            if(glowBottom != null)
            {
                glowBottom.alpha = 0;
            }
            if(glowLeft != null)
            {
                glowLeft.alpha = 0;
            }
            if(glowRight != null)
            {
                glowRight.alpha = 0;
            }
        }
    }

    private OverscrollGlow glowTop = null;
    private OverscrollGlow glowBottom = null;
    private OverscrollGlow glowLeft = null;
    private OverscrollGlow glowRight = null;
    private ZoomStateListener zoomListener = null;

    /**
     * One edge glow. The top-edge drawables are rotated to fit the other edges: 180 degrees for
     * bottom, 270 for left and 90 for right.
     */
    private class OverscrollGlow
    {
        private static final int EDGE_TOP = 0;
        private static final int EDGE_BOTTOM = 1;
        static final int EDGE_LEFT = 2;
        static final int EDGE_RIGHT = 3;

        /**
         * Reads resources through the outer context, so it needs a non-null context. If decoding
         * or rotation runs out of memory, the error is printed and the bitmaps may remain null.
         */
        private OverscrollGlow(int edge)
        {
            try
            {
                edgeSide = edge;
                alpha = 0;
                glowSrc = new Rect();
                glowDst = new RectF();
                edgeSrc = new Rect();
                edgeDst = new Rect();
                paint = new Paint();
                paint.setFilterBitmap(true);
                Bitmap glowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.overscroll_glow);
                Bitmap edgeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.overscroll_edge);
                Matrix transform = new Matrix();
                switch (edge)
                {
                    case EDGE_TOP:
                        // The top edge keeps the drawables unrotated; each is copied as an
                        // immutable ARGB_8888 bitmap.
                        this.glowBitmap = glowBitmap.copy(Bitmap.Config.ARGB_8888, false);
                        this.edgeBitmap = edgeBitmap.copy(Bitmap.Config.ARGB_8888, false);
                        break;
                    case EDGE_BOTTOM:
                        transform.setRotate(180);
                        this.glowBitmap = Bitmap.createBitmap(glowBitmap, 0, 0, glowBitmap.getWidth(), glowBitmap.getHeight(), transform, true);
                        this.edgeBitmap = Bitmap.createBitmap(edgeBitmap, 0, 0, edgeBitmap.getWidth(), edgeBitmap.getHeight(), transform, true);
                        break;
                    case EDGE_LEFT:
                        transform.setRotate(270);
                        this.glowBitmap = Bitmap.createBitmap(glowBitmap, 0, 0, glowBitmap.getWidth(), glowBitmap.getHeight(), transform, true);
                        this.edgeBitmap = Bitmap.createBitmap(edgeBitmap, 0, 0, edgeBitmap.getWidth(), edgeBitmap.getHeight(), transform, true);
                        break;
                    case EDGE_RIGHT:
                        transform.setRotate(90);
                        this.glowBitmap = Bitmap.createBitmap(glowBitmap, 0, 0, glowBitmap.getWidth(), glowBitmap.getHeight(), transform, true);
                        this.edgeBitmap = Bitmap.createBitmap(edgeBitmap, 0, 0, edgeBitmap.getWidth(), edgeBitmap.getHeight(), transform, true);
                        break;
                }
            }
            catch(OutOfMemoryError error)
            {
                error.printStackTrace();
            }
        }

        private Paint paint = null;
        private Rect glowSrc = null;
        private RectF glowDst = null;
        private Rect edgeSrc = null;
        private Rect edgeDst = null;
        private Bitmap glowBitmap = null;
        private Bitmap edgeBitmap = null;
        /**
         * show raises this to at most 200. A fade can push it below 0 before resetting it.
         * Example: 25 → 15 → 5 → -5, then 0.
         */
        private int alpha;
        private int edgeSide;

        public void recycle()
        {
            CollageUtils.recycleBitmap(glowBitmap);
            CollageUtils.recycleBitmap(edgeBitmap);
        }

        /**
         * Non-null while a fade runs, so repeated fadeOut calls do not start a second thread.
         */
        private Thread animThread = null;

        /**
         * Skipped at alpha 0 or less; the shared paint carries the current alpha for both bitmaps.
         */
        private void draw(Canvas canvas)
        {
            if(alpha > 0)
            {
                canvas.save();
                paint.setAlpha(alpha);
                canvas.drawBitmap(glowBitmap, glowSrc, glowDst, paint);
                canvas.drawBitmap(edgeBitmap, edgeSrc, edgeDst, paint);
                canvas.restore();
            }
        }

        /**
         * Each call adds 30 and caps at 200. Example: from 180 it gives 210, which is capped to
         * 200.
         */
        private void show()
        {
            alpha += 30;
            alpha = alpha <= 200 ? alpha : 200;
            updateBounds();
            invalidate();
        }

        /**
         * Lowers alpha by 10 every 20 ms, so a fade from 200 takes 20 steps, about 400 ms.
         * invalidate is posted through runOnUiThread because drawing must happen on the UI thread,
         * which requires the context to be an Activity.
         */
        private void fadeOut()
        {
            if(animThread == null)
            {
                animThread = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        while (alpha > 0)
                        {
                            alpha = alpha - 10;
                            updateBounds();
                            try
                            {
                                Thread.sleep(20);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            if(context != null)
                            {
                                ((Activity)context).runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        invalidate();
                                    }
                                });
                            }
                        }
                        alpha = 0;
                        animThread = null;
                    }
                });
                animThread.start();
            }
        }

        /**
         * The destination rect comes from (0, 0, getSourceWidth(), getSourceHeight()) mapped through
         * the end matrix, then cut to a glowLimit band on its side. Example: mapped top 50 gives a
         * top band from 50 to 150.
         */
        private void updateBounds()
        {
            // Does nothing while no transform is set.
            if(transform != null)
            {
                Matrix endTransform = transform.getEndMatrix();

                RectF startBounds = new RectF(0f, 0f, transform.getSourceWidth(), transform.getSourceHeight());
                RectF src = new RectF();
                RectF dst = new RectF();
                switch (edgeSide)
                {
                    case EDGE_TOP:
                        src.set(startBounds.left,startBounds.top,startBounds.right,startBounds.bottom);
                        endTransform.mapRect(dst, startBounds);
                        dst.bottom = dst.top + glowLimit;
                        break;
                    case EDGE_BOTTOM:
                        src.set(startBounds.left,startBounds.top,startBounds.right,startBounds.bottom);
                        endTransform.mapRect(dst, startBounds);
                        // Example: a mapped bottom of 900 gives a band from 800 to 900.
                        dst.top = dst.bottom - glowLimit;
                        break;
                    case EDGE_LEFT:
                        src.set(startBounds.left,startBounds.top,startBounds.right,startBounds.bottom);
                        endTransform.mapRect(dst, startBounds);
                        dst.right = dst.left + glowLimit;
                        break;
                    case EDGE_RIGHT:
                        src.set(startBounds.left,startBounds.top,startBounds.right,startBounds.bottom);
                        endTransform.mapRect(dst, startBounds);
                        // Example: a mapped right of 700 gives a band from 600 to 700.
                        dst.left = dst.right - glowLimit;
                        break;
                }
                glowDst.set(dst);
            }
        }
    }

    /**
     * Queried on each touch event while the view is zoomed in; true shows that edge's glow, false
     * fades it.
     */
    private interface ZoomStateListener
    {
        public boolean isTopGlowEnabled();
        public boolean isBottomGlowEnabled();
        public boolean isLeftGlowEnabled();
        public boolean isRightGlowEnabled();
    }

    /**
     * Called on every draw inside a save/restore pair, after the image is drawn and before the
     * glows.
     */
    public interface DrawCallback
    {
        public void onDrawOverlay(Canvas canvas);
    }

    /**
     * Called from onLayout only after changed bounds have been applied, and only while the context
     * is set.
     */
    public interface LayoutCallback
    {
        public void onLayoutReady();
    }
}
