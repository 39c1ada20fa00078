/*
 * Plays a timed transition of collage cells on a SurfaceView and draws each frame on its own
 * render thread. start stores the transitions and a listener, then launches a loop that locks the
 * surface canvas, calls drawFrame and posts the result for as long as running is true. drawFrame
 * works out each cell's center and size from the elapsed time. It asks the listener for the
 * background and for each cell's source rect, and reports running-state changes and the animation
 * end back to it. stopAnimation can be reached from stop, surfaceDestroyed or the frame loop. It
 * ends the loop, releases the transitions under lock, and on the UI thread puts the editor view
 * back in front of this surface.
 */
package com.studio.collageeditor.multigrid.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.studio.collageeditor.Gui.ImageEditView;
import com.studio.collageeditor.multigrid.cell.CellItem;
import com.studio.collageeditor.multigrid.render.CollageEditPresenter.ItemTransition;

import java.util.ArrayList;

public class AnimationView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int VIEW_ID = 1073741825;
    private ImageEditView editView = null;
    /**
     * Ensures onRunningChanged(false) is sent only once per run.
     */
    private boolean finished = false;
    /**
     * Written on the UI thread and read by the render loop on every pass, hence volatile.
     */
    private volatile boolean running = false;
    private Thread renderThread = null;
    private SurfaceHolder holder = null;
    private AnimationState animation = null;
    private AnimationListener listener = null;
    private Paint clearPaint = null;
    /**
     * Guards animation.items between the frame loop, which iterates them, and stopAnimation, which
     * clears them.
     */
    private final Object lock = new Object();

    public AnimationView(Context context) {
        super(context);

        holder = getHolder();
        holder.addCallback(this);
        AnimationView.this.setId(AnimationView.VIEW_ID);
    }

    /**
     * Timing and transitions of one run; each call to start builds a fresh one.
     */
    private class AnimationState {
        private ArrayList<ItemTransition> items = null;
        private long durationMs = 0;
        private long startTime = 0;
        /**
         * Set once onAnimationEnd has been sent for this run.
         */
        private boolean ended = false;

        public void setDuration(int durationMillis) {
            durationMs = durationMillis;
        }

        public void markStart() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Releases every transition and then drops the list. The frame loop treats items == null
         * as the signal to stop drawing.
         */
        public void clearItems() {
            if (items != null) {
                for (ItemTransition item : items) {
                    item.release();
                }
                items.clear();
                items = null;
            }
        }
    }

    /**
     * stopped is true when stop() reports and false when the frames reach the end. computeRect
     * maps a cell's current rect and its new frame to the source rect to crop.
     */
    public interface AnimationListener {

        void onRunningChanged(boolean stopped);

        void onDraw(Canvas targetSurface);

        Rect computeRect(Rect startCell, RectF destination);

        void onAnimationEnd();
    }

    /**
     * Brings view to the front of parent, then the views that stood above anchor, in their order,
     * so the text and stickers laid over the collage stay on top.
     */
    public static void bringAbove(ViewGroup parent, View view, View anchor) {
        // With children [editor, anim, text, sticker] and anim as the anchor, the editor goes to
        // the front, giving [anim, text, sticker, editor]. first is then 1, and text and then
        // sticker are brought forward, ending as [anim, editor, text, sticker].
        parent.bringChildToFront(view);
        int first = parent.indexOfChild(anchor) + 1;
        for (int i = first; i < parent.getChildCount() - 1; i++) {
            parent.bringChildToFront(parent.getChildAt(first));
        }
    }

    /**
     * Reports true and then drops the listener, so a second call only repeats the stop step.
     */
    public void stop() {
        stopAnimation();
        if (listener != null) {
            listener.onRunningChanged(true);
            listener = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop is told to stop before the surface goes away, then awaited. stop() nulls
        // renderThread, so the thread is kept first.
        Thread thread = renderThread;
        stop();
        try {
            if (thread != null) {
                thread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear the canvas
     */
    public void clearCanvas() {
        Canvas canvas = null;
        try {
            // lockCanvas returns null while the surface is not ready; in that case nothing is
            // drawn or posted.
            canvas = holder.lockCanvas();
            synchronized (holder) {
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                }
            }
        } finally {
            if (canvas != null) {
                synchronized (holder) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start(int durationMillis, boolean clearBeforeDraw, ArrayList<ItemTransition> transitions, ImageEditView view,
                      AnimationListener listener) {
        // A call made while a run is active is ignored. The transitions list passed in is later
        // released and cleared by stopAnimation.
        if (running) {
            return;
        }

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        editView = view;
        this.listener = listener;

        animation = new AnimationState();
        animation.setDuration(durationMillis);
        animation.markStart();
        synchronized (lock) {
            animation.items = transitions;
        }
        // Set before the thread starts so that the loop's first check passes.
        running = true;
        finished = false;
        startThread();
    }

    private void stopAnimation() {
        // Already stopped: returns early, so no second clear or post is made.
        if (renderThread == null && running == false) {
            return;
        }

        running = false;
        renderThread = null;
        if (animation != null) {
            // Under the lock the frame loop iterates the items with.
            synchronized (lock) {
                animation.clearItems();
            }
        }

        // This may run on the render thread. View hierarchy changes are posted to the UI thread,
        // which brings the editor view back in front of this surface, below the views laid over it.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) AnimationView.this.getParent();
                if (parent != null && editView != null) {
                    bringAbove(parent, editView, AnimationView.this);
                    editView.invalidate();
                }
                editView = null;
            }
        });
    }

    private void drawFrame(Canvas canvas) {
        // stop() on the UI thread may null the field mid-frame; the frame keeps the listener it
        // started with.
        AnimationListener listener = this.listener;
        if (animation == null || animation.items == null || listener == null) {
            return;
        }

        long now = System.currentTimeMillis();
        long deltaMs = (now - animation.startTime);
        // Progress as a fraction of the duration, capped at 1: 100 ms into a 400 ms run gives
        // 0.25.
        float deltaT = (float) deltaMs / animation.durationMs;

        if (deltaT > 1) {
            deltaT = 1;
        }

        // Used inside loop to avoid object creation
        RectF cellPosition = new RectF();

        // Erase the canvas before drawing
        if (canvas != null) {
            // CLEAR makes every pixel transparent rather than painting a colour.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // Let the listener draw the background
        listener.onDraw(canvas);

        // The items were cleared after the first check. The run is ended and false is reported,
        // then stop() reports true and drops the listener.
        if (animation.items == null) {
            stopAnimation();
            if (listener != null) {
                listener.onRunningChanged(false);
            }
            finished = true;
            AnimationView.this.stop();
        } else {
            synchronized (lock) {

                // stop() may have cleared the items since the check above.
                for (int i = 0; animation.items != null && i < animation.items.size(); i++) {
                    ItemTransition item = animation.items.get(i);
                    CellItem cell = item.getItem();
                    RectF startCellBounds = item.getStartRect();
                    Interpolator curve = item.getCurve();

                    // A transition without a curve ends this frame's drawing here, so later items
                    // in the list are not drawn in this frame.
                    if (curve == null) {
                        return;
                    }

                    // Interpolated progress of the animation
                    float factor = 0.0f;
                    // If the interpolator throws, factor stays 0 and the cell is drawn at its
                    // start state.
                    try {
                        factor = curve.getInterpolation(deltaT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    float x = item.getStartCenterX() + item.getOffsetX() * factor;
                    float y = item.getStartCenterY() + item.getOffsetY() * factor;
                    cell.dragHandle(x, y);

                    // Update the cell size
                    float widthDelta = item.getWidthDelta();
                    float heightDelta = item.getHeightDelta();
                    // Half the size change goes to each side, so the frame grows about its center:
                    // a width delta of 40 at factor 0.5 moves left and right out by 10 each, 20
                    // wider in all.
                    float deltaWidth = widthDelta * factor * .5f;
                    float deltaHeight = heightDelta * factor * .5f;
                    cellPosition.set(startCellBounds.left - deltaWidth, startCellBounds.top - deltaHeight,
                            startCellBounds.right + deltaWidth, startCellBounds.bottom + deltaHeight);
                    if (listener != null) {
                        RectF bounds = item.getCurrentRect();
                        if (bounds != null) {
                            // The current rect is truncated to whole pixels before the listener
                            // maps it.
                            Rect from = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right,
                                    (int) bounds.bottom);
                            Rect src = listener.computeRect(from, cellPosition);
                            cell.setBounds(cellPosition, src);
                        }
                    }

                    // Draw the cell
                    if (item.isFinished()) {
                        // Finished items fade from SELECTED_ALPHA (200) at factor 0 to 255 at
                        // factor 1; the others are drawn opaque.
                        cell.drawWithAlpha(canvas, (int) (CellItem.SELECTED_ALPHA + factor * 55));
                    } else {
                        cell.drawWithAlpha(canvas, 255);
                    }
                }
            }

            // See if it is time to stop the animation
            if (deltaMs > animation.durationMs) {
                // After the duration has passed, frames keep drawing the end state for up to 300
                // ms more before the loop is stopped.
                if (deltaMs > animation.durationMs + 300) {
                    stopAnimation();
                }
                if (!finished) {
                    if (listener != null) {
                        listener.onRunningChanged(false);
                    }
                    finished = true;
                }
            }

            // Sent once per run, on the first frame that reaches this point.
            if (!animation.ended) {
                listener.onAnimationEnd();
                animation.ended = true;
            }
        }
    }

    private void startThread() {
        // running is checked before each frame, so a frame already under way when stopAnimation
        // runs still completes and is posted.
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    Canvas canvas = null;
                    try {
                        canvas = holder.lockCanvas();
                        // Holding the holder's lock keeps the drawing apart from clearCanvas,
                        // which uses the same lock.
                        synchronized (holder) {
                            drawFrame(canvas);
                        }
                    } finally {
                        if (canvas != null) {
                            // Don't leave the surface in an inconsistent state
                            synchronized (holder) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
            }
        });
        renderThread.start();
    }
}
