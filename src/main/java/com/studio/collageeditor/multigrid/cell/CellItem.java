/*
 * Wraps one ImageCropper as a drawable, draggable item for the transition animation. It holds the
 * cropper's bitmap, a source rect copied from its crop rect, and an on-screen bounds rect centered
 * where the item was last placed. beginTouch and dragHandle move the bounds onto the touch point
 * and keep their size. setBounds resizes them about the current center and writes a new crop back
 * to the cropper. drawWithAlpha and draw paint the source region of the bitmap into the bounds.
 */
package com.studio.collageeditor.multigrid.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.studio.collageeditor.loader.CollageEditor;
import com.studio.collageeditor.loader.CropHandler;
import com.studio.collageeditor.multigrid.ImageCropper;
import com.studio.collageeditor.util.CollageUtils;

public class CellItem extends CropHandler {
    /**
     * Default paint alpha, also the starting alpha of a finished item's fade in AnimationView.
     */
    public static final int SELECTED_ALPHA = 200;

    private ImageCropper cell = null;
    private Rect sourceRect = null;
    private RectF bounds = null;
    private Bitmap bitmap = null;
    private Paint paint = null;
    /**
     * -1 until setLayer is called.
     */
    private int layer = -1;

    public CellItem(Context context, CollageEditor editorInterface, ImageCropper cell, boolean isMirror) {
        super(context, editorInterface, 2, false);

        this.cell = cell;
        sourceRect = new Rect();
        sourceRect.set(this.cell.getCropRect());
        bounds = new RectF();
        init(isMirror);
    }

    private void init(boolean mirror) {
        bitmap = cell.getBitmap();
        // Set the base paint too
        paint = new Paint();
        paint.setAlpha(CellItem.SELECTED_ALPHA);
    }

    @Override
    public void release() {
        // Frees the cropper's resources and recycles the bitmap taken from it before the base
        // class releases its own state.
        if (cell != null) {
            cell.releaseResources();
        }
        cell = null;
        CollageUtils.recycleBitmap(bitmap);

        super.release();
    }

    /**
     * Centers the bounds on the touch point at the frame's size, then hit-tests through the base
     * class.
     */
    public int beginTouch(float x, float y, RectF frame) {
        updateBounds(x, y, frame);
        return super.hitTest(x, y);
    }

    /**
     * Example: center (100, 50) with a 40 x 20 frame gives (80, 40, 120, 60).
     */
    private void updateBounds(float x, float y, RectF frame) {
        bounds.set(x - frame.width() / 2, y - frame.height() / 2, x + frame.width() / 2, y + frame.height() / 2);
    }

    @Override
    public void dragHandle(float x, float y) {
        // Passes the bounds as the frame, so only the center moves and the size stays.
        updateBounds(x, y, bounds);
        super.dragHandle(x, y);
    }

    public void updateDisplayRect() {
        updateBounds(bounds.centerX(), bounds.centerY(), bounds);
    }

    public void setBounds(RectF frame, Rect source) {
        if (frame != null) {
            // Keeps the current center but takes the frame's size. The crop is read back from the
            // cropper after setting, so sourceRect matches what the cropper stored.
            updateBounds(bounds.centerX(), bounds.centerY(), frame);
            cell.setCropRect(source);
            sourceRect.set(cell.getCropRect());
        }
    }

    public RectF getCellBounds() {
        cell.restoreBitmap();
        return new RectF(cell.getCropRect());
    }

    @Override
    public void endDrag() {
        super.endDrag();
    }

    public int setLayer(int layer) {
        this.layer = layer;
        return this.layer;
    }

    public int getLayer() {
        return this.layer;
    }

    /**
     * Returns a copy, so callers cannot change the internal rect.
     */
    public RectF getBounds() {
        return new RectF(bounds);
    }

    public RectF getSourceRect() {
        return new RectF(sourceRect);
    }

    /**
     * Draw the cell with Alpha
     */
    public void drawWithAlpha(Canvas canvas, int opacity) {
        if (bitmap != null) {
            if (canvas != null) {
                // The alpha stays on the shared paint, so a later draw() uses it too.
                paint.setAlpha(opacity);
                canvas.drawBitmap(bitmap, sourceRect, bounds, paint);
            }
        }
    }

    /**
     * Draw the bitmap to the canvas
     */
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            if (canvas != null) {
                canvas.drawBitmap(bitmap, sourceRect, bounds, paint);
            }
        }
    }

    /**
     * Returns the image uri, or null when no bitmap is set
     */
    public Uri getImageUri() {
        if (bitmap != null) {
            return cell.getImageUri();
        }
        return null;
    }

}
