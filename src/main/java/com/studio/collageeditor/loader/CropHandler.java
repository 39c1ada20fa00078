/*
 * Keeps a rotatable crop rectangle over an image and turns touch gestures into rotation, moving
 * and resizing of it. The unrotated rectangle lives in cropRect, and four corner points hold the
 * same rectangle rotated by rotation about center. setBounds maps the caller's rectangle and
 * points into that space through a matrix built from the source's start matrix. Each gesture runs
 * hitTest, then dragHandle for each move, then endDrag; dragHandle and endDrag finish by mapping
 * the results back through the inverse matrix into displayRect and the mapped points. The
 * constructor must run first, since initialize allocates every point and rectangle.
 */
package com.studio.collageeditor.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.assistant.ImageTransform;
import com.studio.collageeditor.util.CollageUtils;

public class CropHandler {
    /**
     * Angle that the corner points are rotated by, as returned by CollageUtils.angleBetween; it is
     * applied about center.
     */
    private int rotation;
    private Paint borderPaint;
    private Paint whitePaint;
    private Paint handlePaint;
    private Paint grayPaint;
    private ImageTransform source;
    /**
     * Unrotated crop rectangle in the space produced by the setBounds matrix; its size uses an
     * inclusive convention, so width is right - left + 1.
     */
    private RectF cropRect;
    private RectF originalRect;
    /**
     * After setBounds this is the caller's own RectF, so updateDisplayRect writes the mapped crop
     * rectangle straight into the caller's object.
     */
    private RectF displayRect;
    /**
     * Unrotated top-right corner captured when the rotation corner is touched; it is the reference
     * for the angle measured during the drag.
     */
    private PointF startCorner;
    private PointF currentPoint;
    /**
     * Center mapped back through the inverse matrix; written only by updateDisplayRect.
     */
    private PointF mappedCenter;
    /**
     * The four corners below are cropRect rotated by rotation about center and are what hitTest
     * tests touches against.
     */
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomRight;
    private PointF bottomLeft;
    private PointF center;
    /**
     * Corners mapped back through the inverse matrix by updateDisplayRect.
     */
    private PointF mappedTopLeft;
    private PointF mappedTopRight;
    private PointF mappedBottomRight;
    private PointF mappedBottomLeft;
    /**
     * Filled from the source's crop rectangle in initialize.
     */
    private RectF imageBounds;
    private Bitmap previewBitmap;
    private Bitmap maskBitmap;



    /**
     * Fixed mode resizes symmetrically about the center, caps the size relative to originalRect,
     * and skips the in-image checks on rotation.
     */
    public final static int MODE_FIXED = 2;

    /**
     * Free mode moves only the dragged edges and accepts a change only when the result stays
     * inside the image.
     */
    private final static int MODE_FREE = 1;

    /**
     * Handle codes returned by hitTest and stored in activeHandle; dragHandle treats any value
     * above HANDLE_NONE as an active gesture.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_BODY = 1;
    private static final int HANDLE_LEFT = 2;
    private static final int HANDLE_TOP = 3;
    private static final int HANDLE_RIGHT = 4;
    private static final int HANDLE_BOTTOM = 5;
    private static final int HANDLE_TOP_LEFT = 6;
    private static final int HANDLE_BOTTOM_RIGHT = 7;
    private static final int HANDLE_BOTTOM_LEFT = 8;
    private static final int HANDLE_CENTER = 9;

    /**
     * Minimum crop extent in dp, turned into pixels by initialize.
     */
    private static final int MIN_SIZE_DP = 17;
    /**
     * scaleCrop drops any single move whose unrotated delta exceeds this in either axis.
     */
    private int maxDelta = 150;
    /**
     * Stays 0 until the constructor sets it; with a value other than MODE_FREE or MODE_FIXED, most
     * branches below change nothing.
     */
    private int mode = 0;
    private int activeHandle;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private boolean keepAspect = false;
    private boolean snapEnabled = true;
    private float minSize = 0;
    /**
     * Touch position from the previous hitTest or dragHandle call; each drag measures its offset
     * from here.
     */
    private float lastX;
    private float lastY;
    /**
     * Written as a side effect of isValidCrop and used there to scale the minimum size.
     */
    private float displayScale = 0;

    /**
     * initialize runs first because it allocates the points and rectangles that the mode and
     * aspect flag apply to.
     */
    public CropHandler(Context context, ImageTransform source, int mode, boolean keepAspect) {
        this.initialize(context, source);
        this.keepAspect = keepAspect;
        this.mode = mode;
    }

    /**
     * Recycles both bitmaps and drops the rectangles, points and paints; hitTest, dragHandle and
     * endDrag would then dereference null fields, so the handler must not be used after this.
     */
    public void release() {
        cropRect = null;
        originalRect = null;
        startCorner = null;
        center = null;
        currentPoint = null;
        topLeft = null;
        topRight = null;
        bottomRight = null;
        bottomLeft = null;
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        previewBitmap = null;

        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        borderPaint = null;
        whitePaint = null;
        handlePaint = null;
        grayPaint = null;
    }

    /**
     * Maps the given rectangle and five points into crop space and stores them as cropRect,
     * originalRect, center and the corners; the rotation is stored unchanged. The rectangle itself
     * becomes displayRect even when source is null, but without a source nothing is mapped.
     */
    public void setBounds(RectF bounds, PointF center, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft, int rotation) {
        this.rotation = rotation;
        this.displayRect = bounds;

        if (source == null) return;

        // Only the start matrix's two scale factors and two translations are used; any skew or
        // rotation in it is ignored.
        Matrix startMatrix = source.getStartMatrix();
        float[] startValues = new float[9];
        Matrix matrix = new Matrix();
        startMatrix.getValues(startValues);


        // Positive translations are replaced by 0, so only a negative offset shifts the mapping: a
        // translate X of 30 gives 0, while -50 stays -50.
        float deltaX = startValues[2] > 0 ? 0 : startValues[2];
        float deltaY = startValues[5] > 0 ? 0 : startValues[5];
        // Scaling comes before translation, so a point x maps to x * scaleX + deltaX.
        matrix.postScale(startValues[0], startValues[4]);
        matrix.postTranslate(deltaX, deltaY);


        RectF startRect = new RectF();
        startRect.set(bounds);


        RectF mapped = new RectF();
        matrix.mapRect(mapped, startRect);

        // Mapped edges are truncated to whole pixels before they are stored.
        this.cropRect.set((int) mapped.left, (int) mapped.top, (int) mapped.right, (int) mapped.bottom);
        // The size fixed-mode resizing is measured against.
        this.originalRect.set(this.cropRect);

        // Only the first pair is filled; mapPoints maps every pair, and the remaining zeros are
        // never read.
        float[] centers = new float[8];
        centers[0] = center.x;
        centers[1] = center.y;
        matrix.mapPoints(centers);
        // The center parameter shadows the field, so this writes the mapped value into the field's
        // own PointF.
        this.center.x = (int) centers[0];
        this.center.y = (int) centers[1];


        float[] points = new float[8];
        points[0] = topLeft.x;
        points[1] = topLeft.y;
        points[2] = topRight.x;
        points[3] = topRight.y;
        points[4] = bottomRight.x;
        points[5] = bottomRight.y;
        points[6] = bottomLeft.x;
        points[7] = bottomLeft.y;
        matrix.mapPoints(points);
        this.topLeft.x = (int) points[0];
        this.topLeft.y = (int) points[1];
        this.topRight.x = (int) points[2];
        this.topRight.y = (int) points[3];
        this.bottomRight.x = (int) points[4];
        this.bottomRight.y = (int) points[5];
        this.bottomLeft.x = (int) points[6];
        this.bottomLeft.y = (int) points[7];

    }

    /**
     * Finds which handle a touch hits and records the touch as the start of the drag. The
     * top-right corner is tested first so it wins over any overlapping edge midpoint; edge
     * midpoints count only when keepAspect is true; the body is the fallback.
     */
    protected int hitTest(float x, float y) {
        activeHandle = HANDLE_NONE;

        // Half-size of the square hit box around each handle point.
        int margin = 40;

        // Shrink the touch margin for small crop rectangles
        if (cropRect.width() < 160 || cropRect.height() < 160) {
            // The margin is a quarter of the shorter side, floored at 1: a 100 by 300 rectangle
            // gets 100 / 4 = 25.
            if (cropRect.width() > cropRect.height()) {
                margin = (int) (cropRect.height() / 4.0F);
            } else {
                margin = (int) (cropRect.width() / 4.0F);
            }
            if (margin < 1) {
                margin = 1;
            }
        }


        // The top-right corner starts a rotation gesture, reported as HANDLE_CENTER.
        if (Math.abs(x - topRight.x) < margin && Math.abs(y - topRight.y) < margin) {

            float cx = (cropRect.left + cropRect.right) / 2;
            float cy = (cropRect.top + cropRect.bottom) / 2;

            ViewState.ResourceIds.getCurrentId();

            // The unrotated center and top-right corner fix the pivot and reference direction for
            // the angle computed in dragHandle.
            center.set(cx, cy);
            startCorner.set(cropRect.right, cropRect.top);
            activeHandle = HANDLE_CENTER;
        }
        // HANDLE_LEFT
        else if (Math.abs(x - (topLeft.x + bottomLeft.x) / 2) < margin &&
                Math.abs(y - (topLeft.y + bottomLeft.y) / 2) < margin && this.keepAspect) {
            // Edge midpoints are averages of two rotated corners, so the hit boxes follow the
            // rotated rectangle.
            activeHandle = HANDLE_LEFT;
        }
        // HANDLE_TOP
        else if (Math.abs(x - (topLeft.x + topRight.x) / 2) < margin &&
                Math.abs(y - (topLeft.y + topRight.y) / 2) < margin && this.keepAspect) {
            activeHandle = HANDLE_TOP;
        }
        // HANDLE_RIGHT
        else if (Math.abs(x - (topRight.x + bottomRight.x) / 2) < margin &&
                Math.abs(y - (topRight.y + bottomRight.y) / 2) < margin && this.keepAspect) {
            activeHandle = HANDLE_RIGHT;
        }
        // HANDLE_BOTTOM
        else if (Math.abs(x - (bottomRight.x + bottomLeft.x) / 2) < margin &&
                Math.abs(y - (bottomRight.y + bottomLeft.y) / 2) < margin && this.keepAspect) {
            activeHandle = HANDLE_BOTTOM;
        }
        // HANDLE_TOP_LEFT
        else if (Math.abs(x - topLeft.x) < margin && Math.abs(y - topLeft.y) < margin) {
            activeHandle = HANDLE_TOP_LEFT;
        }
        // HANDLE_BOTTOM_RIGHT
        else if (Math.abs(x - bottomRight.x) < margin && Math.abs(y - bottomRight.y) < margin) {
            activeHandle = HANDLE_BOTTOM_RIGHT;
        }
        // HANDLE_BOTTOM_LEFT
        else if (Math.abs(x - bottomLeft.x) < margin && Math.abs(y - bottomLeft.y) < margin) {
            activeHandle = HANDLE_BOTTOM_LEFT;
        } else if (CollageUtils.isPointInQuadrilateral(x, y, topLeft, topRight, bottomRight, bottomLeft)){
            // Touches inside the rotated quadrilateral but on no handle move the whole rectangle.
            activeHandle = HANDLE_BODY;
        }

        // Recorded on every call, including a miss, so the first dragHandle delta starts from the
        // touch-down point.
        lastX = x;
        lastY = y;

        return activeHandle;
    }


    /**
     * Applies one move of the current gesture: rotation for HANDLE_CENTER, translation for
     * HANDLE_BODY, and resizing through scaleCrop for the edge and other corner handles. It then
     * stores the touch as the new last point and refreshes the mapped display values.
     */
    protected void dragHandle(float x, float y) {
        RectF bounds = new RectF();
        PointF corner = null;
        PointF anchor = null;
        int sourceWidth = 0, sourceHeight = 0;

        // Without a source both limits stay 0, so every free-mode range check below fails.
        if (source != null) {
            sourceWidth = source.getCropRect().width();
            sourceHeight = source.getCropRect().height();
        }

        float offsetX;
        float offsetY;
        float cropWidth;
        int newRotation;
        float newTopLeftX;
        float newTopLeftY;
        float newTopRightX;
        float newTopRightY;
        // With snapEnabled this branch rotates; otherwise the rotation corner resizes like the
        // other corners.
        if (this.activeHandle == HANDLE_CENTER) {
            if (snapEnabled) {
                currentPoint.set(x, y);

                // The angle at center between the touch-down corner and the current touch becomes
                // the candidate rotation.
                newRotation = CollageUtils.angleBetween(center, startCorner, currentPoint);

                // Rotation always starts from the unrotated cropRect corners, so the angle is
                // absolute for the gesture rather than added to the previous move.
                corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.top, newRotation, center.x, center.y);
                topLeft.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.top, newRotation, center.x, center.y);
                topRight.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.bottom, newRotation, center.x, center.y);
                bottomRight.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.bottom, newRotation, center.x, center.y);
                bottomLeft.set(corner.x, corner.y);

                // The corners are updated even when free mode rejects the angle; endDrag rebuilds
                // them from cropRect and the stored rotation.
                if (this.mode == MODE_FREE) {
                    // Free mode accepts the angle only if all four rotated corners lie within 0 to
                    // size - 1 on both axes.
                    if (topLeft.x >= 0 && topLeft.x <= sourceWidth - 1
                            && topLeft.y >= 0 && topLeft.y <= sourceHeight - 1
                            && topRight.x >= 0 && topRight.x <= sourceWidth - 1
                            && topRight.y >= 0 && topRight.y <= sourceHeight - 1
                            && bottomRight.x >= 0 && bottomRight.x <= sourceWidth - 1
                            && bottomRight.y >= 0 && bottomRight.y <= sourceHeight - 1
                            && bottomLeft.x >= 0 && bottomLeft.x <= sourceWidth - 1
                            && bottomLeft.y >= 0 && bottomLeft.y <= sourceHeight - 1) {
                        rotation = newRotation;
                    }

                } else if (this.mode == MODE_FIXED) {
                    // Fixed mode accepts any angle.
                    rotation = newRotation;
                }
            } else {
                scaleCrop(x, y, sourceWidth, sourceHeight, activeHandle);
            }

        }
        else if(activeHandle > HANDLE_NONE){

            // Moves all four corners by the touch offset, then derives a new cropRect of the same
            // size from them.
            if(activeHandle == HANDLE_BODY){
                offsetX = x-lastX;
                offsetY = y-lastY;


                newTopLeftX = topLeft.x + offsetX;
                newTopLeftY = topLeft.y + offsetY;
                newTopRightX = topRight.x + offsetX;
                newTopRightY = topRight.y + offsetY;
                float newBottomRightX = bottomRight.x + offsetX;
                float newBottomRightY = bottomRight.y + offsetY;
                float newBottomLeftX = bottomLeft.x + offsetX;
                float newBottomLeftY = bottomLeft.y + offsetY;

                // Free mode checks X and Y separately, so a diagonal drag that would push a corner
                // past the left edge still slides vertically.
                if(this.mode == MODE_FREE){
                    if(newTopLeftX >= 0 && newTopLeftX <= sourceWidth -1 && newTopRightX >= 0 && newTopRightX <= sourceWidth -1
                            && newBottomRightX >= 0 && newBottomRightX <= sourceWidth -1 && newBottomLeftX >= 0 && newBottomLeftX <= sourceWidth -1){
                        topLeft.x = newTopLeftX;
                        topRight.x = newTopRightX;
                        bottomRight.x = newBottomRightX;
                        bottomLeft.x = newBottomLeftX;
                    }
                    if(newTopLeftY >= 0 && newTopLeftY <= sourceHeight -1 && newTopRightY >= 0 && newTopRightY <= sourceHeight -1
                            && newBottomRightY >= 0 && newBottomRightY <= sourceHeight -1 && newBottomLeftY >= 0 && newBottomLeftY <= sourceHeight -1){
                        topLeft.y = newTopLeftY;
                        topRight.y = newTopRightY;
                        bottomRight.y = newBottomRightY;
                        bottomLeft.y = newBottomLeftY;
                    }

                } else if(this.mode == MODE_FIXED){

                    // Fixed mode only keeps the average of the four corners inside the image, so
                    // corners may extend beyond its edges.
                    float centerX = (newTopLeftX + newTopRightX + newBottomRightX + newBottomLeftX) / 4;
                    float centerY = (newTopLeftY + newTopRightY + newBottomRightY + newBottomLeftY) / 4;

                    if(centerX >= 0 && centerX <= sourceWidth -1){
                        topLeft.x = newTopLeftX;
                        topRight.x = newTopRightX;
                        bottomRight.x = newBottomRightX;
                        bottomLeft.x = newBottomLeftX;
                    }

                    if(centerY >= 0 && centerY <= sourceHeight -1){
                        topLeft.y = newTopLeftY;
                        topRight.y = newTopRightY;
                        bottomRight.y = newBottomRightY;
                        bottomLeft.y = newBottomLeftY;
                    }
                }


                // The inclusive width and height are kept so the moved rectangle keeps exactly its
                // old size.
                cropWidth = (cropRect.right - cropRect.left) + 1;
                float cropHeight = (cropRect.bottom - cropRect.top) + 1;




                // Axis-aligned bounding box of the rotated corners; its midpoint is the new pivot.
                bounds.left = Math.min(bottomLeft.x, Math.min(bottomRight.x, Math.min(topLeft.x, topRight.x)));
                bounds.right = Math.max(bottomLeft.x, Math.max(bottomRight.x, Math.max(topLeft.x, topRight.x)));
                bounds.top = Math.min(bottomLeft.y, Math.min(bottomRight.y, Math.min(topLeft.y, topRight.y)));
                bounds.bottom = Math.max(bottomLeft.y, Math.max(bottomRight.y, Math.max(topLeft.y, topRight.y)));

                center.x = (bounds.left + bounds.right) / 2;
                center.y = (bounds.top + bounds.bottom) / 2;

                // Undoing the rotation about the new center turns the rotated top-left corner into
                // the unrotated left and top of cropRect.
                anchor = CollageUtils.rotatePoint(topLeft, -rotation, center.x, center.y);

                // Right and bottom follow from the saved size: with left 10 and right 109 the
                // width is 100, so a new left of 20 gives right 119.
                cropRect.left = anchor.x;
                cropRect.top = anchor.y;
                cropRect.right = (cropRect.left + cropWidth) - 1;
                cropRect.bottom = (cropRect.top + cropHeight) - 1;

            }
            else if (activeHandle >= HANDLE_LEFT && activeHandle <= HANDLE_BOTTOM_LEFT) {
                //Scale The Crop
                scaleCrop(x, y, sourceWidth, sourceHeight, activeHandle);
            }
        }


        // Updated after every move so the next offset is incremental.
        lastX = x;
        lastY = y;

        updateDisplayRect();
    }

    /**
     * Resizes cropRect for an edge or corner handle. The move is measured in the rectangle's
     * unrotated frame, turned into edge changes by applyHandle, and kept only if the mode's limits
     * allow it; otherwise cropRect is left unchanged.
     */
    private void scaleCrop(float x, float y, int sourceWidth, int sourceHeight, int currentHandle) {
        float[] translations;
        RectF resizeRect = null;

        // Both touches are rotated back by -rotation about center, so the deltas line up with
        // cropRect's own axes.
        PointF touch = CollageUtils.rotateCoordinates(x, y, -rotation, this.center.x, this.center.y);
        PointF lastTouch = CollageUtils.rotateCoordinates(lastX, lastY, -rotation, this.center.x, this.center.y);

        float deltaX = touch.x - lastTouch.x;
        float deltaY = touch.y - lastTouch.y;

        // A jump above maxDelta in either axis is ignored, so a delta of 160 does nothing.
        if ((Math.abs(deltaX) > this.maxDelta) || (Math.abs(deltaY) > this.maxDelta)) {
            return;
        }

        float ox = 0;
        float oy = 0;

        // Edge handles move along a single axis; the other change stays 0.
        if (currentHandle == HANDLE_LEFT || currentHandle == HANDLE_RIGHT) { // Left/Right
            ox = deltaX;
            resizeRect = applyHandle(this.cropRect, currentHandle, ox, oy, 0, 0, sourceWidth, sourceHeight);
        } else if (currentHandle == HANDLE_TOP || currentHandle == HANDLE_BOTTOM) { // Top/Bottom
            oy = deltaY;
            resizeRect = applyHandle(this.cropRect, currentHandle, ox, oy, 0, 0, sourceWidth, sourceHeight);
        } else if (currentHandle == HANDLE_TOP_LEFT || currentHandle == HANDLE_CENTER || currentHandle == HANDLE_BOTTOM_LEFT || currentHandle == HANDLE_BOTTOM_RIGHT) { // Corners
            // Corner handles take their offsets from computeOffset, which keeps the rectangle's
            // aspect ratio.
            translations = computeOffset(deltaX, deltaY, currentHandle);
            resizeRect = applyHandle(this.cropRect, currentHandle, translations[0], translations[1], 0, 0, sourceWidth, sourceHeight);
        }

        // Free mode accepts the result only when isValidCrop passes for it at the current rotation
        // and center.
        if (this.mode == MODE_FREE) {
            if (isValidCrop(resizeRect.left, resizeRect.right, resizeRect.top, resizeRect.bottom)) {
                this.cropRect.set(resizeRect);
            }
        } else if (this.mode == MODE_FIXED) {
            // Fixed mode keeps width and height strictly between half and twice originalRect: for
            // an original width of 200 the new width must be above 100 and below 400.
            if (resizeRect.width() > this.originalRect.width() / 2 && resizeRect.width() < this.originalRect.width() * 2) {
                if (resizeRect.height() > this.originalRect.height() / 2 && resizeRect.height() < this.originalRect.height() * 2) {
                    this.cropRect.set(resizeRect);
                }
            }
        }


    }

    /**
     * Finishes a gesture by rebuilding the rotated corners from cropRect and the stored rotation.
     * Free mode clamps them into the image; resize gestures also recompute center, and in free
     * mode cropRect too. Finally it clears the active handle and refreshes the mapped values.
     */
    public void endDrag() {
        RectF bounds = new RectF();
        PointF corner, anchor = null;
        float cropHeight, cropWidth;
        int sourceWidth, sourceHeight;
        // For rotation and body moves, this replaces any corners left from a rejected angle with
        // ones built from the accepted rotation.
        if(this.activeHandle == HANDLE_CENTER || this.activeHandle == HANDLE_BODY){
            if(this.mode == MODE_FREE){

                // Free mode reads the source here without a null check, so it needs a source.
                sourceWidth = source.getCropRect().width();
                sourceHeight = source.getCropRect().height();

                // Keep the corners inside image bounds
                corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.top, this.rotation,
                        center.x, center.y);
                // Each coordinate is clamped on its own to the range 0 to size - 1, so a corner at
                // x = -3 becomes x = 0.
                corner.x = Math.max(0, corner.x);
                corner.x = Math.min(sourceWidth - 1, corner.x);
                corner.y = Math.max(0, corner.y);
                corner.y = Math.min(sourceHeight - 1, corner.y);
                topLeft.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.top, this.rotation,
                        center.x, center.y);
                corner.x = Math.max(0, corner.x);
                corner.x = Math.min(sourceWidth - 1, corner.x);
                corner.y = Math.max(0, corner.y);
                corner.y = Math.min(sourceHeight - 1, corner.y);
                topRight.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.bottom, this.rotation,
                        center.x, center.y);
                corner.x = Math.max(0, corner.x);
                corner.x = Math.min(sourceWidth - 1, corner.x);
                corner.y = Math.max(0, corner.y);
                corner.y = Math.min(sourceHeight - 1, corner.y);
                bottomRight.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.bottom, this.rotation,
                        center.x, center.y);
                corner.x = Math.max(0, corner.x);
                corner.x = Math.min(sourceWidth - 1, corner.x);
                corner.y = Math.max(0, corner.y);
                corner.y = Math.min(sourceHeight - 1, corner.y);
                bottomLeft.set(corner.x, corner.y);
            } else if(this.mode == MODE_FIXED) {

                // Fixed mode rebuilds the corners without clamping.
                corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.top, this.rotation,
                        center.x, center.y);
                topLeft.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.top, this.rotation,
                        center.x, center.y);
                topRight.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.bottom, this.rotation,
                        center.x, center.y);
                bottomRight.set(corner.x, corner.y);

                corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.bottom, this.rotation,
                        center.x, center.y);
                bottomLeft.set(corner.x, corner.y);
            }
        }
        else {
            if(activeHandle > HANDLE_NONE) {
                // After a free-mode resize, the clamped corners are rebuilt, and then the center
                // and cropRect are recomputed from them in the same way as a body move.
                if (this.mode == MODE_FREE) {


                    bounds = new RectF();
                    sourceWidth = source.getCropRect().width();
                    sourceHeight = source.getCropRect().height();

                    // Keep bounding rectangle inside image bounds
                    corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.top, this.rotation,
                            center.x, center.y);
                    corner.x = Math.max(0, corner.x);
                    corner.x = Math.min(sourceWidth - 1, corner.x);
                    corner.y = Math.max(0, corner.y);
                    corner.y = Math.min(sourceHeight - 1, corner.y);
                    topLeft.set(corner.x, corner.y);

                    corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.top, this.rotation,
                            center.x, center.y);
                    corner.x = Math.max(0, corner.x);
                    corner.x = Math.min(sourceWidth - 1, corner.x);
                    corner.y = Math.max(0, corner.y);
                    corner.y = Math.min(sourceHeight - 1, corner.y);
                    topRight.set(corner.x, corner.y);

                    corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.bottom, this.rotation,
                            center.x, center.y);
                    corner.x = Math.max(0, corner.x);
                    corner.x = Math.min(sourceWidth - 1, corner.x);
                    corner.y = Math.max(0, corner.y);
                    corner.y = Math.min(sourceHeight - 1, corner.y);
                    bottomRight.set(corner.x, corner.y);

                    corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.bottom, this.rotation,
                            center.x, center.y);
                    corner.x = Math.max(0, corner.x);
                    corner.x = Math.min(sourceWidth - 1, corner.x);
                    corner.y = Math.max(0, corner.y);
                    corner.y = Math.min(sourceHeight - 1, corner.y);
                    bottomLeft.set(corner.x, corner.y);

                    // The size is taken before the clamped corners move the anchor, so cropRect
                    // keeps its width and height.
                    cropWidth = (cropRect.right - cropRect.left) + 1;
                    cropHeight = (cropRect.bottom - cropRect.top) + 1;

                    bounds.left = Math.min(bottomLeft.x, Math.min(bottomRight.x, Math.min(topLeft.x, topRight.x)));
                    bounds.right = Math.max(bottomLeft.x, Math.max(bottomRight.x, Math.max(topLeft.x, topRight.x)));
                    bounds.top = Math.min(bottomLeft.y, Math.min(bottomRight.y, Math.min(topLeft.y, topRight.y)));
                    bounds.bottom = Math.max(bottomLeft.y, Math.max(bottomRight.y, Math.max(topLeft.y, topRight.y)));

                    center.x = (bounds.left + bounds.right) / 2;
                    center.y = (bounds.top + bounds.bottom) / 2;

                    // The new top-left comes from rotating the clamped top-left back by -rotation
                    // about the recomputed center.
                    anchor = CollageUtils.rotatePoint(topLeft, -this.rotation, center.x, center.y);

                    this.cropRect.left = anchor.x;
                    this.cropRect.top = anchor.y;
                    this.cropRect.right = (this.cropRect.left + cropWidth) - 1;
                    this.cropRect.bottom = (this.cropRect.top + cropHeight) - 1;
                } else if(this.mode == MODE_FIXED){

                    // Fixed-mode resizes keep cropRect as is and only rebuild the corners and move
                    // center to the middle of their bounding box.
                    corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.top, this.rotation,
                            center.x, center.y);
                    topLeft.set(corner.x, corner.y);

                    corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.top, this.rotation,
                            center.x, center.y);
                    topRight.set(corner.x, corner.y);

                    corner = CollageUtils.rotateCoordinates(cropRect.right, cropRect.bottom, this.rotation,
                            center.x, center.y);
                    bottomRight.set(corner.x, corner.y);

                    corner = CollageUtils.rotateCoordinates(cropRect.left, cropRect.bottom, this.rotation,
                            center.x, center.y);
                    bottomLeft.set(corner.x, corner.y);

                    bounds = new RectF();
                    bounds.left = Math.min(bottomLeft.x, Math.min(bottomRight.x, Math.min(topLeft.x, topRight.x)));
                    bounds.right = Math.max(bottomLeft.x, Math.max(bottomRight.x, Math.max(topLeft.x, topRight.x)));
                    bounds.top = Math.min(bottomLeft.y, Math.min(bottomRight.y, Math.min(topLeft.y, topRight.y)));
                    bounds.bottom = Math.max(bottomLeft.y, Math.max(bottomRight.y, Math.max(topLeft.y, topRight.y)));

                    center.x = (bounds.left + bounds.right) / 2;
                    center.y = (bounds.top + bounds.bottom) / 2;


                }
            }
        }

        // Clearing the handle makes a later dragHandle without a fresh hitTest change nothing.
        activeHandle = HANDLE_NONE;
        updateDisplayRect();


    }

    /**
     * Maps the crop state back into the caller's space through the inverse of the setBounds
     * matrix, filling displayRect, mappedCenter and the mapped corners. Without a source it does
     * nothing.
     */
    private void updateDisplayRect() {
        if (this.source == null) return;

        float[] startValues = new float[9];
        Matrix matrix = new Matrix();
        Matrix displayMatrix = this.source.getStartMatrix();
        Matrix mapMatrix = new Matrix();
        displayMatrix.getValues(startValues);


        // Same matrix as in setBounds, so this mapping reverses that one.
        float deltaX = startValues[2] > 0 ? 0 : startValues[2];
        float deltaY = startValues[5] > 0 ? 0 : startValues[5];
        matrix.postScale(startValues[0], startValues[4]);
        matrix.postTranslate(deltaX, deltaY);


        // If the matrix cannot be inverted, such as with a zero scale, Matrix.invert leaves
        // mapMatrix as the identity and values pass through unchanged.
        matrix.invert(mapMatrix);

        RectF copyRect = new RectF();
        // Copying means mapRect writes to a separate rectangle and cropRect itself is not
        // modified.
        copyRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);

        RectF mapped = new RectF();
        mapMatrix.mapRect(mapped, copyRect);

        // Writes into the RectF passed to setBounds, so the caller sees the update.
        displayRect.set(mapped.left, mapped.top, mapped.right, mapped.bottom);


        float[] centers = new float[8];
        centers[0] = center.x;
        centers[1] = center.y;
        mapMatrix.mapPoints(centers);
        // Mapped points are truncated to whole pixels.
        this.mappedCenter.x = (int) centers[0];
        this.mappedCenter.y = (int) centers[1];


        float[] points = new float[8];
        points[0] = topLeft.x;
        points[1] = topLeft.y;
        points[2] = topRight.x;
        points[3] = topRight.y;
        points[4] = bottomRight.x;
        points[5] = bottomRight.y;
        points[6] = bottomLeft.x;
        points[7] = bottomLeft.y;
        mapMatrix.mapPoints(points);
        this.mappedTopLeft.x = (int) points[0];
        this.mappedTopLeft.y = (int) points[1];
        this.mappedTopRight.x = (int) points[2];
        this.mappedTopRight.y = (int) points[3];
        this.mappedBottomRight.x = (int) points[4];
        this.mappedBottomRight.y = (int) points[5];
        this.mappedBottomLeft.x = (int) points[6];
        this.mappedBottomLeft.y = (int) points[7];
    }

    /**
     * Checks whether a candidate unrotated rectangle is acceptable in free mode. Once rotated
     * about the current center, it must lie inside 0 to imageWidth and 0 to imageHeight, with each
     * extent at least minSize / displayScale. It also stores displayScale.
     */
    private boolean isValidCrop(float left, float right, float top, float bottom) {
        // An inverted rectangle is rejected before any rotation is done.
        if (left > right || top > bottom) {
            return false;
        }


        PointF rotated, topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner;
        float cx = this.center.x;
        float cy = this.center.y;

        // Each corner is rotated with the current rotation and center and folded into a running
        // bounding box.
        rotated = CollageUtils.rotateCoordinates(left, top, this.rotation, cx, cy);
        topLeftCorner = new PointF(rotated.x, rotated.y);

        float minX = topLeftCorner.x;
        float minY = topLeftCorner.y;
        float maxX = topLeftCorner.x;
        float maxY = topLeftCorner.y;

        rotated = CollageUtils.rotateCoordinates(right, top, this.rotation, cx, cy);
        topRightCorner = new PointF(rotated.x, rotated.y);
        minX = (minX < topRightCorner.x) ? minX : topRightCorner.x;
        minY = (minY < topRightCorner.y) ? minY : topRightCorner.y;
        maxX = (maxX > topRightCorner.x) ? maxX : topRightCorner.x;
        maxY = (maxY > topRightCorner.y) ? maxY : topRightCorner.y;

        rotated = CollageUtils.rotateCoordinates(right, bottom, this.rotation, cx, cy);
        bottomRightCorner = new PointF(rotated.x, rotated.y);
        minX = (minX < bottomRightCorner.x) ? minX : bottomRightCorner.x;
        minY = (minY < bottomRightCorner.y) ? minY : bottomRightCorner.y;
        maxX = (maxX > bottomRightCorner.x) ? maxX : bottomRightCorner.x;
        maxY = (maxY > bottomRightCorner.y) ? maxY : bottomRightCorner.y;

        rotated = CollageUtils.rotateCoordinates(left, bottom, this.rotation, cx, cy);
        bottomLeftCorner = new PointF(rotated.x, rotated.y);
        minX = (minX < bottomLeftCorner.x) ? minX : bottomLeftCorner.x;
        minY = (minY < bottomLeftCorner.y) ? minY : bottomLeftCorner.y;
        maxX = (maxX > bottomLeftCorner.x) ? maxX : bottomLeftCorner.x;
        maxY = (maxY > bottomLeftCorner.y) ? maxY : bottomLeftCorner.y;

        Matrix currentMatrix = source.getCurrentMatrix();
        float[] values = new float[9];
        currentMatrix.getValues(values);

        // The larger scale of the source's current matrix is used as the zoom factor.
        float scaleOfChange = Math.max(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);

        int squareWidth = (int) Math.sqrt(Math.pow(topRightCorner.x - topLeftCorner.x, 2) + Math.pow(topRightCorner.y - topLeftCorner.y, 2));
        int squareHeight = (int) Math.sqrt(Math.pow(bottomRightCorner.x - topRightCorner.x, 2) + Math.pow(bottomRightCorner.y - topRightCorner.y, 2));


        int shortSide = Math.min(squareWidth, squareHeight);
        int longSide = Math.max(squareWidth, squareHeight);

        boolean landscape;
        // A square scaled image counts as landscape.
        if (source.getScaledWidth() >= source.getScaledHeight()) {
            landscape = true;
        } else {
            landscape = false;
        }


        float aspectScale = 1.0f;

        if (landscape) {

            // The aspect factor is always the long side over the short side, so it is at least 1.
            aspectScale = (float) source.getScaledWidth() / (float) source.getScaledHeight();
        } else {

            aspectScale = (float) source.getScaledHeight() / (float) source.getScaledWidth();
        }


        float overlayScale = 1;
        // The aspect factor applies only when the landscape flag differs from
        // ViewState.isEnabled(). For example, a 400 by 200 image gives a factor of 2; with a zoom
        // of 1.5 that makes displayScale 3, so a minSize of 34 pixels needs an extent of about
        // 11.3.
        displayScale = scaleOfChange * ((landscape == ViewState.isEnabled()) ? overlayScale : aspectScale);
        // The upper bounds are exclusive, so maxX = imageWidth fails.
        return ((minX >= 0) && (minY >= 0) &&
                (maxX < imageWidth) && (maxY < imageHeight) &&
                (maxX - minX >= (minSize / displayScale)) &&
                (maxY - minY >= (minSize / displayScale)));
    }

    /**
     * Resets the state and allocates every point and rectangle that the other methods write into
     * in place. It also reads the image size from the source and builds the paints.
     */
    private void initialize(Context context, ImageTransform source) {
        this.source = source;

        this.displayRect = null;
        this.startCorner = null;
        this.center = null;
        this.mappedCenter = null;
        this.currentPoint = null;
        this.rotation = 0;

        // These objects are created once and then changed in place, never replaced, so other code
        // holding them sees updates.
        this.startCorner = new PointF();
        this.center = new PointF();
        this.mappedCenter = new PointF();
        this.currentPoint = new PointF();
        this.topLeft = new PointF();
        this.topRight = new PointF();
        this.bottomRight = new PointF();
        this.bottomLeft = new PointF();
        this.mappedTopLeft = new PointF();
        this.mappedTopRight = new PointF();
        this.mappedBottomRight = new PointF();
        this.mappedBottomLeft = new PointF();


        this.cropRect = new RectF();
        this.originalRect = new RectF();
        this.displayRect = new RectF();


        // Without a source, imageBounds stays empty and imageWidth and imageHeight stay 0.
        this.imageBounds = new RectF();
        if (source != null) {
            this.imageBounds.set(source.getCropRect());
        }

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        // Dashes of 5 on and 5 off, with the pattern started 3 units in.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 3));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(1);

        handlePaint = new Paint();
        handlePaint.setStrokeWidth(4);
        handlePaint.setStyle(Paint.Style.STROKE);
        // Opaque colour given as a packed ARGB integer.
        handlePaint.setColor(0xFF115F80);

        // A saturation of 0 makes this paint draw bitmaps in grayscale.
        grayPaint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        grayPaint.setColorFilter(colorFilter);


        // The image size is read once here; isValidCrop compares against these values.
        if (source != null) {
            imageWidth = source.getCropRect().width();
            imageHeight = source.getCropRect().height();
        }
        // minSize is in pixels from MIN_SIZE_DP. It is the smallest extent isValidCrop allows
        // before dividing by displayScale.
        minSize = CollageUtils.dpToPx(context, MIN_SIZE_DP);
    }

    /**
     * Turns a corner drag into X and Y edge changes that keep cropRect's aspect ratio. The axis
     * with the larger movement keeps its delta, and the other gets a proportional amount whose
     * sign depends on the handle. Handles not listed return 0, 0.
     */
    private float[] computeOffset(float deltaX, float deltaY, int handle) {
        float[] offsets = new float[2];

        // When both magnitudes are equal, the vertical branch runs.
        float translateX = Math.abs(deltaX);
        float translateY = Math.abs(deltaY);

        if (translateX > translateY) {  // horizontal movement

            // The secondary change scales by height over width: with a 200 by 100 rectangle and
            // deltaX = -10, yInc = 10 * 100 / 200 = 5.
            float yInc = (translateX * this.cropRect.height()) / this.cropRect.width();

            switch (handle) {
                // For these handles both changes share a sign, so in the example TOP_LEFT gives
                // (-10, -5).
                case HANDLE_TOP_LEFT:
                case HANDLE_BOTTOM_RIGHT:
                    if (deltaX < 0) {
                        offsets[0] = deltaX;
                        offsets[1] = -yInc;
                    } else {
                        offsets[0] = deltaX;
                        offsets[1] = yInc;
                    }
                    break;
                // For these handles the two changes have opposite signs, so in the example
                // BOTTOM_LEFT gives (-10, 5).
                case HANDLE_BOTTOM_LEFT:
                case HANDLE_CENTER:
                    if (deltaX < 0) {
                        offsets[0] = deltaX;
                        offsets[1] = yInc;
                    } else {
                        offsets[0] = deltaX;
                        offsets[1] = -yInc;
                    }
                    break;
            }
        } else {
            // The secondary change scales by width over height: with a 200 by 100 rectangle and
            // deltaY = 4, xInc = 4 * 200 / 100 = 8.
            float xInc = (translateY * this.cropRect.width()) / this.cropRect.height();

            switch (handle) {
                case HANDLE_TOP_LEFT:
                case HANDLE_BOTTOM_RIGHT:
                    if (deltaY < 0) {
                        offsets[0] = -xInc;
                        offsets[1] = deltaY;
                    } else {
                        offsets[0] = xInc;
                        offsets[1] = deltaY;
                    }
                    break;
                case HANDLE_BOTTOM_LEFT:
                case HANDLE_CENTER:
                    if (deltaY < 0) {
                        offsets[0] = xInc;
                        offsets[1] = deltaY;
                    } else {
                        offsets[0] = -xInc;
                        offsets[1] = deltaY;
                    }
                    break;
            }
        }
        return offsets;
    }


    /**
     * Returns a new rectangle with the handle's edges moved by the given changes and leaves rect
     * untouched. Free mode moves only the dragged edges; any other mode moves opposite edges by
     * equal and opposite amounts, so the center stays put.
     */
    private RectF applyHandle(RectF rect, int handle, float xChange, float yChange, int borderX, int borderY, int width, int height) {
        RectF r = new RectF();
        float left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom;

        // HANDLE_CENTER is the top-right corner here, so it moves the right and top edges.
        if (this.mode == MODE_FREE) {
            switch (handle) {
                case HANDLE_LEFT:
                    left = rect.left + xChange;
                    break;
                case HANDLE_TOP:
                    top = rect.top + yChange;
                    break;
                case HANDLE_RIGHT:
                    right = rect.right + xChange;
                    break;
                case HANDLE_BOTTOM:
                    bottom = rect.bottom + yChange;
                    break;
                case HANDLE_TOP_LEFT:
                    left = rect.left + xChange;
                    top = rect.top + yChange;
                    break;
                case HANDLE_BOTTOM_RIGHT:
                    right = rect.right + xChange;
                    bottom = rect.bottom + yChange;
                    break;
                case HANDLE_BOTTOM_LEFT:
                    left = rect.left + xChange;
                    bottom = rect.bottom + yChange;
                    break;
                case HANDLE_CENTER:
                    right = rect.right + xChange;
                    top = rect.top + yChange;
                    break;
            }
        } else {
            // In this mode HANDLE_BODY returns an unchanged copy.
            switch (handle) {
                case HANDLE_BODY:
                    left = rect.left;
                    right = rect.right;
                    top = rect.top;
                    bottom = rect.bottom;
                    break;
                // Each edge moves symmetrically: with xChange = -5, left drops by 5 and right
                // grows by 5, so the width grows by 10.
                case HANDLE_LEFT:
                    left = rect.left + xChange;
                    right = rect.right - xChange;
                    break;
                case HANDLE_TOP:
                    top = rect.top + yChange;
                    bottom = rect.bottom - yChange;
                    break;
                case HANDLE_RIGHT:
                    left = rect.left - xChange;
                    right = rect.right + xChange;
                    break;
                case HANDLE_BOTTOM:
                    top = rect.top - yChange;
                    bottom = rect.bottom + yChange;
                    break;
                // Corners change both axes symmetrically, so a change of (xChange, yChange) alters
                // the width by 2 * xChange and the height by 2 * yChange, with signs set by the
                // handle.
                case HANDLE_TOP_LEFT:
                    left = rect.left + xChange;
                    right = rect.right - xChange;
                    top = rect.top + yChange;
                    bottom = rect.bottom - yChange;
                    break;
                case HANDLE_BOTTOM_RIGHT:
                    left = rect.left - xChange;
                    right = rect.right + xChange;
                    top = rect.top - yChange;
                    bottom = rect.bottom + yChange;
                    break;
                case HANDLE_BOTTOM_LEFT:
                    left = rect.left + xChange;
                    right = rect.right - xChange;
                    top = rect.top - yChange;
                    bottom = rect.bottom + yChange;
                    break;
                // Uses the same signs as a top-right corner: a positive xChange widens the
                // rectangle, and a negative yChange makes it taller.
                case HANDLE_CENTER:
                    left = rect.left - xChange;
                    right = rect.right + xChange;
                    top = rect.top + yChange;
                    bottom = rect.bottom - yChange;
                    break;
            }
        }
        // The result is not sorted, so edges can cross; scaleCrop's mode checks decide whether it
        // is used.
        r.set(left, top, right, bottom);
        return r;
    }
}
