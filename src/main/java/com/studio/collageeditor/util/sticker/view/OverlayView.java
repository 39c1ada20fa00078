package com.studio.collageeditor.util.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Base of the full-screen overlays. The content (contentWidth x contentHeight) is drawn through
 * its own matrix: one finger moves it, the bottom-right handle or two fingers scale and rotate it,
 * and the top-left handle deletes it. Border and handles are drawn only in edit mode, so draw(Canvas)
 * outside edit mode gives exactly the look to save. A touch-down outside the content and the
 * handles returns false, so the views below keep their touches.
 */
abstract class OverlayView extends ImageView {
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;
    protected final Matrix matrix = new Matrix();
    protected final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path border = new Path();
    private final float handleRadius;
    private final int touchSlop;
    private boolean inEdit, placed, moved;
    private int mode = NONE;
    private float downX, downY, lastX, lastY, lastDist, lastAngle;

    OverlayView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
    }

    /** Content size in content coordinates, before the matrix. */
    abstract float contentWidth();

    abstract float contentHeight();

    /** Draws the content into (0, 0, w, h); the matrix is already applied. Here: the drawable. */
    void drawContent(Canvas canvas, float w, float h) {
        Drawable d = getDrawable();
        if (d != null) {
            d.setBounds(0, 0, Math.round(w), Math.round(h));
            d.draw(canvas);
        }
    }

    /** Touch-down on the content. */
    abstract void onPressed();

    abstract void onDeletePressed();

    /** Down and up on the content without moving. */
    void onTapped() {
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * The first real size centres the content, scaled down to at most 60% of the view; a later
     * size (a turn of the device) keeps the content's offset from the centre.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            placed = true;
            float cw = Math.max(1f, contentWidth()), ch = Math.max(1f, contentHeight());
            float s = Math.min(1f, Math.min(w * 0.6f / cw, h * 0.6f / ch));
            matrix.setScale(s, s);
            matrix.postTranslate((w - cw * s) / 2, (h - ch * s) / 2);
        } else if (oldw > 0 && oldh > 0) {
            matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas, contentWidth(), contentHeight());
        canvas.restore();
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        border.rewind();
        border.moveTo(p[0], p[1]);
        border.lineTo(p[2], p[3]);
        border.lineTo(p[4], p[5]);
        border.lineTo(p[6], p[7]);
        border.close();
        canvas.drawPath(border, linePaint);
        float d = handleRadius / 2;
        fillPaint.setColor(0xFFE53935);
        canvas.drawCircle(p[0], p[1], handleRadius, fillPaint);
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, linePaint);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, linePaint);
        fillPaint.setColor(0xFF1E88E5);
        canvas.drawCircle(p[4], p[5], handleRadius, fillPaint);
        canvas.drawCircle(p[4], p[5], d, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                if (inEdit && near(x, y, p[0], p[1])) {
                    onDeletePressed();
                    return true;
                }
                if (inEdit && near(x, y, p[4], p[5])) {
                    mode = HANDLE;
                    float[] c = center();
                    lastDist = 0;
                    rotateScale(c[0], c[1], x, y, c[0], c[1]);
                } else if (contains(x, y)) {
                    mode = DRAG;
                } else {
                    mode = NONE;
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                bringToFront();
                onPressed();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode != NONE && e.getPointerCount() == 2) {
                    mode = PINCH;
                    moved = true;
                    lastDist = 0;
                    rotateScale(e.getX(0), e.getY(0), e.getX(1), e.getY(1), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == HANDLE) {
                    float[] c = center();
                    rotateScale(c[0], c[1], x, y, c[0], c[1]);
                } else if (mode == PINCH && e.getPointerCount() >= 2) {
                    rotateScale(e.getX(0), e.getY(0), e.getX(1), e.getY(1), (e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG && !moved) {
                    onTapped();
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * Scales and rotates about (px, py) by how the segment a-b changed since the last call; with
     * lastDist 0 it only records the segment. It never shrinks the content below the handles.
     */
    private void rotateScale(float ax, float ay, float bx, float by, float px, float py) {
        float dist = (float) Math.hypot(bx - ax, by - ay);
        float angle = (float) Math.toDegrees(Math.atan2(by - ay, bx - ax));
        if (lastDist > 0 && dist > 0) {
            float s = dist / lastDist;
            if (s < 1 && matrix.mapRadius(Math.max(contentWidth(), contentHeight())) * s < 3 * handleRadius) {
                s = 1;
            }
            matrix.postScale(s, s, px, py);
            matrix.postRotate(angle - lastAngle, px, py);
        }
        lastDist = dist;
        lastAngle = angle;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] p = {x, y};
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= contentWidth() && p[1] <= contentHeight();
    }

    private boolean near(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    /** Content corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = contentWidth(), h = contentHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(p);
        return p;
    }

    private float[] center() {
        float[] c = {contentWidth() / 2, contentHeight() / 2};
        matrix.mapPoints(c);
        return c;
    }
}
