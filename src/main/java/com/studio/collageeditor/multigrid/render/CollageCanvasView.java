package com.studio.collageeditor.multigrid.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.multigrid.CellList;
import com.studio.collageeditor.multigrid.GridRectList;
import com.studio.collageeditor.multigrid.ImageCropper;
import com.studio.collageeditor.multigrid.layouts.LayoutTemplateBase;
import com.studio.collageeditor.multigrid.layouts.OneToSixCellSlantLayout;
import com.studio.collageeditor.multigrid.layouts.RectLayoutTemplates;
import com.studio.collageeditor.multigrid.layouts.SlantLayoutTemplates;
import com.studio.collageeditor.multigrid.layouts.TwoToSixCellSlantLayout;
import com.studio.collageeditor.hoa_code.util.DebugLog;
import com.studio.collageeditor.util.AppLog;
import com.studio.collageeditor.util.CollageUtils;
import com.studio.collageeditor.util.sticker.view.StickerView;

import java.util.ArrayList;

/**
 * Layout canvas where the collage is drawn
 */
public class CollageCanvasView extends View {
    // Semi-transparent dark gray drawn over the drop target cell
    private final int overlayColor = 0x99333333;
    // True when the layout has to be recalculated
    private boolean needsLayout = false;
    // A user can choose to change the layout proportion
    private Proportion proportion = Proportion.PROPORTION_1_TO_1;

    private Bitmap backgroundBitmap = null;
    private int backgroundImgId = 0;
    private Bitmap frameBitmap = null;
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    private Bitmap maskBitmap = null;    // never set to a bitmap
    private Bitmap pileFrameBitmap = null;

    private int backgroundColor = 0;
    private Rect backgroundBounds = null;
    private Rect canvasBounds = null;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private boolean drawSelectedLine = false;
    private Paint linePaint = null;

    private GridRectList collageLayout = null;
    private CellList collageModel = null;

    private boolean justDrawBackground = false;

    private ArrayList<Path> clipPaths = null;
    private Context context = null;

    /**
     * The proportion of the collage canvas view
     */
    public enum Proportion {
        // Width and height are in the same proportion
        PROPORTION_1_TO_1,
        PROPORTION_16_TO_9,
        PROPORTION_3_TO_4,
        PROPORTION_4_TO_3,
        PROPORTION_5_TO_7,
        PROPORTION_7_TO_5,
        PROPORTION_2_TO_3,
        PROPORTION_3_TO_2,
        PROPORTION_3_TO_5,
        PROPORTION_5_TO_3,
        PROPORTION_9_TO_16,
    }

    /**
     * Constructor
     */
    CollageCanvasView(Context context, GridRectList gridRectList, CellList cellList) {
        super(context);
        this.context = context;
        collageLayout = gridRectList;
        collageModel = cellList;
        // Needs layout
        needsLayout = true;
        // The display size serves as the initial view size until updateSize supplies the real one.
        layoutCanvas(proportion, this.context.getResources().getDisplayMetrics().widthPixels, this.context.getResources().getDisplayMetrics().heightPixels);
        linePaint = new Paint();
        linePaint.setColor(Color.rgb(0, 174, 207));
        linePaint.setStrokeWidth((int) this.context.getResources().getDimension(R.dimen.collage_select_line_width));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    void onDetach() {
    }

    void release() {
        // This only drops references and recycles nothing. frameBitmap and the sticker list are
        // left as they are.
        backgroundBitmap = null;
        pileFrameBitmap = null;
        maskBitmap = null;
        backgroundBounds = null;
        canvasBounds = null;
        linePaint = null;
        collageLayout = null;
        collageModel = null;
        if (clipPaths != null) {
            clipPaths.clear();
            clipPaths = null;
        }

    }

    /**
     * Free allocated resources
     */
    void recycle() {
        // Unlike release, the bitmaps are recycled here, so none of them may still be drawn or
        // handed out afterwards.
        backgroundBitmap = CollageUtils.recycleBitmap(backgroundBitmap);
        pileFrameBitmap = CollageUtils.recycleBitmap(pileFrameBitmap);
        maskBitmap = CollageUtils.recycleBitmap(maskBitmap);

        frameBitmap = CollageUtils.recycleBitmap(frameBitmap);

        stickerBitmaps.clear();
        backgroundBounds = null;
        canvasBounds = null;
        linePaint = null;
        collageLayout = null;
        collageModel = null;
        if (clipPaths != null) {
            clipPaths.clear();
            clipPaths = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            AppLog.log("canvas is null");
            return;
        }
        super.onDraw(canvas);
        DebugLog.log("onDraw");
        // Draw the background
        drawBackground(canvas);

        // A negative sub-index selects the rounded-rectangle path (drawCells plus
        // drawSelectedFrame); any other value selects the template path, where each cell is
        // clipped to a shape built by a template family.
        if (LayoutTemplateBase.getSubIndex(collageLayout.getSelectedIndex(), collageModel.size()) < 0) {
            if (!justDrawBackground)
                drawCells(canvas);
            drawSelectedFrame(canvas);
        } else {
            drawClippedCells(canvas);
            drawPileFrame(canvas, pileFrameBitmap);
            drawSelectedCell(canvas);
        }

        // Frame and stickers are drawn after the cells in both branches, so they always sit on top
        // of the cell images and the pile frame.
        drawFrame(canvas);
        drawStickers(canvas);
    }

    private void drawSelectedCell(Canvas canvas) {
        if (drawSelectedLine) {
            int index = collageModel.getActiveIndex();
            // The bound is checked against clipPaths because the selection outline here is the
            // template path, not a rectangle.
            if (index >= 0 && index < clipPaths.size()) {
                Path path = clipPaths.get(collageModel.getActiveIndex());
                canvas.drawPath(path, linePaint);
            }
        }
    }

    private synchronized void drawClippedCells(Canvas canvas) {
        RectF cellBox = null;
        if (canvas == null || collageModel == null || collageLayout == null)
            return;
        // Get the number of model cells
        final int modelCount = collageModel.size();
        // Get the number of display cells
        final int layoutCount = collageLayout.size();
        // Get the corresponding cell image
        ImageCropper cellData = null;

        Path clipPath = new Path();
        RectF bounds = new RectF(canvasBounds);
        clipPath.addRect(bounds, Path.Direction.CW);


        int type = LayoutTemplateBase.getAbsoluteIndex(collageLayout.getSelectedIndex(), collageModel.size());

        // Clearing before rebuilding ensures an old list never stays in use alongside the new
        // paths.
        if (clipPaths != null)
            clipPaths.clear();
        // Each template type builds its own clip paths
        switch (type) {
            // The absolute index picks which template family builds the clip paths. A value
            // matching no case leaves clipPaths as it was after clearing.
            case 505413888:
                clipPaths = TwoToSixCellSlantLayout.buildPaths(modelCount, proportion, canvasBounds);
                break;
            case 505413889:
                clipPaths = OneToSixCellSlantLayout.buildPaths(modelCount, proportion, canvasBounds);
                break;
            case 505413890:
                clipPaths = SlantLayoutTemplates.buildPaths(modelCount, proportion, canvasBounds);
                break;
            case 505413891:
                clipPaths = RectLayoutTemplates.buildPaths(modelCount, proportion, canvasBounds);
                break;
        }


        if (modelCount == layoutCount && clipPaths != null) {
            // The order matters where template shapes overlap, because a cell drawn later paints
            // over the earlier ones.
            int[] drawOrder = getDrawOrder(collageModel, type, modelCount, proportion);

            for (int i = 0; i < drawOrder.length; i++) {
                // The clip is reset to the whole canvas before each cell, so the INTERSECT with
                // one cell's path never narrows the next cell.
                canvas.clipPath(clipPath, Region.Op.REPLACE);
                int drawIndex = drawOrder[i];
                cellData = collageModel.get(drawIndex);
                if (cellData != null && cellData.getBitmap() != null) {
                    // Get the corresponding box rectangle; an out-of-range index keeps the previous one
                    if (drawIndex >= 0 && drawIndex < collageLayout.size())
                        cellBox = collageLayout.getCellRect(drawIndex);

                    // Get the visible cell image
                    Rect cropRect = cellData.getCropRect();

                    try {
                        if (clipPaths != null && drawIndex >= 0 && drawIndex < clipPaths.size())
                            canvas.clipPath(clipPaths.get(drawIndex), Region.Op.INTERSECT);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // If the index is the same as the drop index, don't draw the data
                    if (drawIndex == collageModel.getDropIndex()) {
                        // The cell being dragged is shown as solid black instead of its image.
                        canvas.drawColor(Color.BLACK);
                    }
                    // Draw the bitmap in the cell
                    else {
                        canvas.drawBitmap(cellData.getBitmap(), cropRect, cellBox, null);
                    }
                    // If the index is the same as the drop cell index, the cell is covered with the overlay color
                    if (drawIndex == collageModel.getDropSlot()) {
                        // The overlay is drawn after the image, so it tints whatever the cell
                        // shows.
                        canvas.drawColor(overlayColor);
                    }
                }
            }
            // Restore the clip to the whole canvas bounds
            canvas.clipPath(clipPath, Region.Op.REPLACE);
        }
    }

    /**
     * Returns cell indices in paint order. Every entry must be below modelCount, since each one
     * indexes the model. The default is 0..modelCount-1.
     */
    private int[] getDrawOrder(CellList model, int type, int modelCount, Proportion proportion) {
        // Slant templates in 9:16 need overlapping cells drawn in a fixed order
        if (type == 505413890 && proportion == Proportion.PROPORTION_9_TO_16) {
            if (modelCount == 6)
                return new int[]{2, 0, 1, 5, 3, 4};
            else if (modelCount == 5)
                return new int[]{2, 0, 1, 3, 4};
        } else if (type == 505413889) {
            if (proportion == Proportion.PROPORTION_9_TO_16) {
                if (modelCount == 2)
                    return new int[]{1, 0};
                else if (modelCount == 4)
                    return new int[]{0, 1, 3, 2};
            }
        }

        int[] drawOrder = new int[modelCount];
        for (int i = 0; i < modelCount; i++) {
            drawOrder[i] = i;
        }
        return drawOrder;
    }

    private void drawSelectedFrame(Canvas canvas) {
        if (canvas != null && collageLayout != null) {
            // Get the index of the currently selected image
            final int selectedIndex = collageModel.getActiveIndex();
            // An out-of-range active index, for example a negative one, draws no selection frame.
            if (selectedIndex < 0 || selectedIndex >= collageLayout.size())
                return;
            // Radius of vertices of rounded rectangle
            final int radius = collageLayout.getCornerRadius();
            // Get the rectangle corresponding to the selected index
            final RectF cellBox = collageLayout.getCellRect(selectedIndex);
            // This edits the rectangle returned by getCellRect in place before it is drawn.
            clampToBounds(cellBox);
            canvas.drawRoundRect(cellBox, radius, radius, linePaint);
        }
    }


    /**
     * This method draws the collage cells only
     *
     * @param canvas The canvas onto which the collage will be drawn
     */
    private void drawCells(Canvas canvas) {
        if (canvas == null || collageModel == null || collageLayout == null)
            return;
        // Get the number of model cells
        final int modelCount = collageModel.size();
        // Get the number of display cells
        final int layoutCount = collageLayout.size();
        // Get the corresponding cell rectangles
        RectF cellBox;
        // Get the corresponding cell image
        ImageCropper cellData;
        // Radius of vertices of rounded rectangle
        final int radius = collageLayout.getCornerRadius();
        // The number of display cells and model cells are the same
        if (modelCount == layoutCount) {
            Paint cellPaint = new Paint();
            cellPaint.setAntiAlias(true);
            for (int i = 0; i < modelCount; i++) {
                // Get the corresponding cell image
                cellData = collageModel.get(i);

                if (cellData != null && cellData.getBitmap() != null) {
                    // Get the corresponding box rectangle
                    cellBox = collageLayout.getCellRect(i);
                    // A missing cell rectangle ends drawing for all remaining cells, not just this
                    // one.
                    if (cellBox == null)
                        return;

                    // Get the visible cell image
                    Rect cropRect = cellData.getCropRect();

                    // If the index is the same as the drop index, don't draw the data
                    if (i == collageModel.getDropIndex()) {
                        cellPaint.setColor(Color.BLACK);
                        canvas.drawRoundRect(cellBox, radius, radius, cellPaint);
                    }
                    // Draw the bitmap in the cell
                    else {
                        // Black goes under the image, so transparent parts of the bitmap and any
                        // uncovered area of the cell show black.
                        cellPaint.setColor(Color.BLACK);
                        canvas.drawRoundRect(cellBox, radius, radius, cellPaint);

                        Path path = new Path();
                        path.addRoundRect(cellBox, radius, radius, Path.Direction.CW);

                        // The image is clipped to the rounded cell shape, and the clip is then
                        // reset to canvasBounds so the border and selection line are not cut off.
                        canvas.clipPath(path, Region.Op.REPLACE);
                        canvas.drawBitmap(cellData.getBitmap(), cropRect, cellBox, cellPaint);
                        // Restore the clip to the whole canvas bounds
                        canvas.clipRect(canvasBounds, Region.Op.REPLACE);
                        Paint borderPaint = new Paint();
                        borderPaint.setStyle(Paint.Style.STROKE);
                        borderPaint.setStrokeWidth(1.0f);
                        borderPaint.setAntiAlias(true);
                        borderPaint.setColor(Color.GRAY);
                        RectF border = new RectF(cellBox.left, cellBox.top, cellBox.right, cellBox.bottom);
                        canvas.drawRoundRect(border, radius, radius, borderPaint);
                    }
                    // If the index is the same as the currently selected image, draw the border
                    if (drawSelectedLine && (i == collageModel.getActiveIndex()))
                        canvas.drawRoundRect(cellBox, radius, radius, linePaint);
                    // If the index is the same as the drop cell index, the cell is covered with the overlay color
                    if (i == collageModel.getDropSlot()) {
                        cellPaint.setColor(overlayColor);
                        canvas.drawRoundRect(cellBox, radius, radius, cellPaint);
                    }
                }
            }
        }
    }

    /**
     * Draw the background
     * @param canvas The canvas onto which the background is drawn
     */
    private void drawBackground(Canvas canvas) {
        // Black fills the whole view first, so the letterbox area outside canvasBounds stays
        // black. The clip that follows stays in effect for the cell drawing.
        canvas.drawColor(Color.BLACK);
        if (backgroundBitmap == null) {
            canvas.clipRect(canvasBounds, Region.Op.REPLACE);
            canvas.drawColor(backgroundColor);
        } else
            drawTiledBitmap(canvas, backgroundBitmap);
    }

    /**
     * Helper method for setting the background
     * If the bitmap is smaller than the background layer, tile the bitmap.
     * If the bitmap is the same size as the background layer, draw it at the canvas bounds origin
     * Otherwise, resize it to the background layer and draw it at the canvas bounds origin
     */
    private void drawTiledBitmap(Canvas canvas, Bitmap backgroundBitmap) {
        if (backgroundBitmap == null || backgroundBitmap.isRecycled())
            return;
        int bitmapWidth = backgroundBitmap.getWidth();
        int bitmapHeight = backgroundBitmap.getHeight();
        int canvasBitmapOffsetX = canvasBounds.width() / bitmapWidth;
        int canvasBitmapOffsetY = canvasBounds.height() / bitmapHeight;
        int padStartWithBitmap = canvasBounds.left;
        int padTopWithBitmap = canvasBounds.top;
        // Tiling happens only when the canvas is strictly larger than the bitmap in both
        // directions. An exact match is drawn directly, and every other case, including larger in
        // one direction but smaller in the other, is scaled to fit.
        if (canvasBounds.width() > bitmapWidth && canvasBounds.height() > bitmapHeight) {
            if (canvasBounds.width() % backgroundBounds.width() > 0) {
                // Example: a 1000 px wide canvas and a 300 px bitmap give 1000 / 300 = 3 whole
                // tiles. The 100 px remainder adds a fourth, which the clip below cuts at the
                // canvas edge. backgroundBounds holds the bitmap's own size, set in
                // updateBackgroundBounds.
                canvasBitmapOffsetX++;
            }
            if (canvasBounds.height() % backgroundBounds.height() > 0) {
                canvasBitmapOffsetY++;
            }
            canvas.clipRect(canvasBounds, Region.Op.REPLACE);
            for (int i = 0; i < canvasBitmapOffsetX; i++) {
                for (int j = 0; j < canvasBitmapOffsetY; j++) {
                    canvas.drawBitmap(backgroundBitmap, padStartWithBitmap + bitmapWidth * i, padTopWithBitmap + bitmapHeight * j, null);
                }
            }
        } else if (canvasBounds.width() == bitmapWidth && canvasBounds.height() == bitmapHeight) {
            canvas.drawBitmap(backgroundBitmap, padStartWithBitmap, padTopWithBitmap, null);
        } else {
            // A scaled copy is made on every draw and recycled right after it is drawn.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(backgroundBitmap, canvasBounds.width(), canvasBounds.height(), true);
            canvas.drawBitmap(resizedBitmap, padStartWithBitmap, padTopWithBitmap, null);
            resizedBitmap.recycle();
        }
    }

    private void drawFrame(Canvas canvas) {
        if (frameBitmap != null) {
            if (frameBitmap == null || frameBitmap.isRecycled())
                return;
            int padStartWithBitmap = canvasBounds.left;
            int padTopWithBitmap = canvasBounds.top;
            // The frame is scaled to the canvas bounds on every draw, and the temporary copy is
            // recycled after use.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(frameBitmap, canvasBounds.width(), canvasBounds.height(), true);
            canvas.drawBitmap(resizedBitmap, padStartWithBitmap, padTopWithBitmap, null);
            resizedBitmap.recycle();
        }
    }

    private void drawStickers(Canvas canvas) {
        if (stickerBitmaps != null && stickerBitmaps.size() > 0) {
            Log.d("sam.lee", "drawStickers mStickerImgs.size() = " + stickerBitmaps.size());
            for (int i = 0; i < stickerBitmaps.size(); i++) {
                float[] values = new float[9];
                // StickerView.stickerMatrices and StickerView.stickerBitmaps are indexed with the
                // same i as stickerBitmaps, so all three lists must have at least as many entries
                // as stickerBitmaps.
                StickerView.stickerMatrices.get(i).getValues(values);
                Log.d("sam.lee", "matrix = " + values[0] + ", " + values[1] + ", " + values[2] + ", " + values[3] + ", " + values[4] + ", " + values[5] + ", " + values[6] + ", " + values[7] + ", " + values[8]);
                // Only the scale and the translation are read. The scale is the length of the
                // matrix's first column, so a rotated or mirrored sticker keeps its size; the
                // rotation, mirroring or skew itself does not affect how the sticker is drawn here.
                float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);

                float padStartWithBitmap = values[Matrix.MTRANS_X];
                float padTopWithBitmap = values[Matrix.MTRANS_Y];
                Log.d("sam.lee", "value padStart = " + padStartWithBitmap + ", padTop = " + padTopWithBitmap);

                Bitmap orgBitmap = StickerView.stickerBitmaps.get(i);
                // The size comes from the StickerView bitmap, but the image that gets scaled comes
                // from this view's own list.
                int width = (int) (scale * orgBitmap.getWidth());
                int height = (int) (scale * orgBitmap.getHeight());
                Log.d("sam.lee", "CanW = " + canvas.getWidth() + ", CanH = " + canvas.getHeight() + ", width = " + width + ", height = " + height);

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(stickerBitmaps.get(i), width, height, true);
                canvas.drawBitmap(resizedBitmap, padStartWithBitmap, padTopWithBitmap, null);
                // At the same size createScaledBitmap may hand back the sticker itself.
                if (resizedBitmap != stickerBitmaps.get(i)) {
                    resizedBitmap.recycle();
                }
            }
        }
    }

    /**
     * Draw the pile picture
     *
     * @param bitmap The pile frame bitmap
     */
    private void drawPileFrame(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null || bitmap != null && bitmap.isRecycled())
            return;
        // The clip is reset first so the last cell's path does not crop the pile frame. The whole
        // bitmap is then stretched to canvasBounds.
        canvas.clipRect(canvasBounds, Region.Op.REPLACE);
        canvas.drawBitmap(
                bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                canvasBounds,
                null);
    }

    /**
     * This method recalculates the dimensions of the canvas for new view
     * dimensions using the current proportion, then updates the cell
     * cropping rectangles.
     *
     * @param w The new width of the canvas
     * @param h The new height of the canvas
     */
    void updateSize(final int w, final int h) {
        // Layout has changed
        needsLayout = true;
        // Calculate the layout dimensions
        layoutCanvas(proportion, w, h);
        // Update cell rectangles
        updateCellRects(false);
    }

    /**
     * When needsLayout is true, this method calculates the new display proportions based on the new view width and height.
     *
     * @param p The proportion of the layout
     * @param w The width of the view
     * @param h The height of the view
     */
    void layoutCanvas(Proportion p, int w, int h) {
        float fProportionX = 0.0f;
        float fProportionY = 0.0f;
        viewWidth = w;
        viewHeight = h;
        // Size and proportion are stored even when needsLayout is false. Recalculation happens
        // only when a caller has set needsLayout beforehand.
        proportion = p;
        // Layout has changed
        if (needsLayout) {
            switch (proportion) {
                // 1:1, an equal proportion of the height and width
                case PROPORTION_1_TO_1:
                    fProportionX = 1;
                    fProportionY = 1;
                    break;
                case PROPORTION_3_TO_4:
                    fProportionX = 3;
                    fProportionY = 4;
                    break;
                case PROPORTION_4_TO_3:
                    fProportionX = 4;
                    fProportionY = 3;
                    break;
                case PROPORTION_5_TO_7:
                    fProportionX = 5;
                    fProportionY = 7;
                    break;
                case PROPORTION_7_TO_5:
                    fProportionX = 7;
                    fProportionY = 5;
                    break;
                case PROPORTION_3_TO_2:
                    fProportionX = 3;
                    fProportionY = 2;
                    break;
                case PROPORTION_2_TO_3:
                    fProportionX = 2;
                    fProportionY = 3;
                    break;
                case PROPORTION_3_TO_5:
                    fProportionX = 3;
                    fProportionY = 5;
                    break;
                case PROPORTION_5_TO_3:
                    fProportionX = 5;
                    fProportionY = 3;
                    break;
                case PROPORTION_16_TO_9:
                    fProportionX = 16;
                    fProportionY = 9;
                    break;
                case PROPORTION_9_TO_16:
                    fProportionX = 9;
                    fProportionY = 16;
                    break;
                default:
                    break;
            }
            // canvasBounds is taken from the layout's content rect only after the layout size and
            // offsets have been set here.
            computeLayoutSize(fProportionX, fProportionY, viewWidth, viewHeight);
            ViewState.setOffset(viewWidth, viewHeight);
            updateCanvasBounds();
            needsLayout = false;
        }
    }

    /**
     * Returns height divided by width. Example: 16:9 gives 9 / 16 = 0.5625.
     */
    public float getCanvasProportionRatio() {
        float fProportionX = 0.0f;
        float fProportionY = 0.0f;
        switch (proportion) {
            case PROPORTION_1_TO_1:
                fProportionX = 1;
                fProportionY = 1;
                break;
            case PROPORTION_3_TO_4:
                fProportionX = 3;
                fProportionY = 4;
                break;
            case PROPORTION_4_TO_3:
                fProportionX = 4;
                fProportionY = 3;
                break;
            case PROPORTION_5_TO_7:
                fProportionX = 5;
                fProportionY = 7;
                break;
            case PROPORTION_7_TO_5:
                fProportionX = 7;
                fProportionY = 5;
                break;
            case PROPORTION_3_TO_2:
                fProportionX = 3;
                fProportionY = 2;
                break;
            case PROPORTION_2_TO_3:
                fProportionX = 2;
                fProportionY = 3;
                break;
            case PROPORTION_3_TO_5:
                fProportionX = 3;
                fProportionY = 5;
                break;
            case PROPORTION_5_TO_3:
                fProportionX = 5;
                fProportionY = 3;
                break;
            case PROPORTION_16_TO_9:
                fProportionX = 16;
                fProportionY = 9;
                break;
            case PROPORTION_9_TO_16:
                fProportionX = 9;
                fProportionY = 16;
                break;
            default:
                break;
        }
        // Height to width ratio
        return fProportionY / fProportionX;
    }

    /**
     * Compute the dimensions of the collage canvas view
     *
     * @param xProportion The x proportion, ie. w:h
     * @param yProportion The y proportion
     * @param viewWidth   The view width
     * @param viewHeight  The view height
     */
    private void computeLayoutSize(float xProportion, float yProportion, int viewWidth, int viewHeight) {

        float layoutWidth;
        float layoutHeight;
        float fullWidth = viewWidth;
        // Height that keeps the proportion at the full view width
        float sampleDimensionY = fullWidth * (yProportion / xProportion);
        // Each scale divides a value by itself, so both equal 1. The first pass therefore keeps
        // the full view width and the height derived from the proportion, and the checks below do
        // the actual fitting.
        float widthScale = fullWidth / fullWidth;
        float heightScale = sampleDimensionY / sampleDimensionY;

        if (widthScale > heightScale) {
            layoutWidth = fullWidth * heightScale;
            layoutHeight = sampleDimensionY * heightScale;
        }
        else {
            layoutWidth = fullWidth * widthScale;
            layoutHeight = sampleDimensionY * widthScale;
        }
        // Example: 9:16 in a 1080x1800 view first gives 1080x1920. The height is too large, so the
        // width becomes 1080 * 1800 / 1920 = 1012.5 and the height becomes 1800.
        if (layoutWidth > viewWidth) {
            // constrained by width
            layoutHeight *= viewWidth / layoutWidth;
            layoutWidth = viewWidth;
        } else if (layoutHeight > viewHeight) {
            // constrained by height
            layoutWidth *= viewHeight / layoutHeight;
            layoutHeight = viewHeight;
        }

        // Example: a 1080x1920 view at 16:9 gives 1080x607.5. The vertical padding is (1920 -
        // 607.5) / 2 = 656.25, stored as 656 by the int cast below.
        float addPaddingSpaceHorizontal = (viewWidth - layoutWidth) / 2;
        float addPaddingVerticalSpace = (viewHeight - layoutHeight) / 2;

        collageLayout.setViewSize((int) layoutWidth, (int) layoutHeight);
        collageLayout.setOffsetY((int) (addPaddingVerticalSpace));
        collageLayout.setOffsetX((int) (addPaddingSpaceHorizontal));
        // The view itself is sized to the fitted layout, while the offsets above are measured
        // against the full view size that was passed in.
        setLayoutParams(new LinearLayout.LayoutParams((int) layoutWidth, (int) layoutHeight));
    }

    /**
     * During this operation, the cell image is compared with the new cell rectangle to determine the new cell image.
     *
     * @param resetCrop Passed on to computeCellRect, which does not use it.
     */
    void updateCellRects(boolean resetCrop) {
        int dataCount = collageModel.size();
        RectF cellBox;
        int i;
        ImageCropper cellData;
        Rect crop;
        // Iterate over every cell
        for (i = 0; i < dataCount; i++) {
            // Get current image cropping rectangle
            cellData = collageModel.get(i);
            // Each model index i is paired with the layout cell of the same index.
            crop = cellData.getCropRect();
            // Get the new cell rectangle from the display control
            cellBox = collageLayout.getCellRect(i);
            // Compute the new cropping rectangle
            crop = computeCellRect(crop, cellBox, resetCrop);
            // A null result means no cropping rectangle could be computed
            if (crop != null)
                cellData.setCropRect(crop);
        }
    }

    /**
     * Compute the visible cropping boundary
     *
     * @param crop       The old cropping rectangle
     * @param cellBox    The new cell rectangle
     * @param resetCrop  Not used
     * @return The new cropping rectangle
     */
    Rect computeCellRect(Rect crop, RectF cellBox, boolean resetCrop) {
        if (crop == null || cellBox == null) return null;
        // Compute the new dimensions
        float boxW = cellBox.width();
        float boxH = cellBox.height();
        float cropW = crop.width();
        float cropH = crop.height();
        float newCropW, newCropH;

        // The longer crop side is kept and the other side is re-derived from the cell's aspect.
        // Example: crop 400x600 into a 300x300 box gives 600x600; crop 800x400 into a 200x100 box
        // gives 800x400.
        if (cropW < cropH) {
            newCropW = (cropH * boxW) / boxH;
            newCropH = cropH;
        } else {
            newCropW = cropW;
            newCropH = (cropW * boxH) / boxW;
        }
        // Only the size changes; left and top stay fixed, and the float sizes are truncated to
        // ints.
        return new Rect(crop.left, crop.top, (int) (newCropW + crop.left), (int) (newCropH + crop.top));
    }

    /**
     * Clamp the rectangle to the canvas bounds, inset by half the selection line width
     *
     * @param rect The rectangle to clamp
     */
    private void clampToBounds(RectF rect) {
        // The stroke is centred on the outline, so insetting by half its width keeps the whole
        // line inside the canvas. Example: a 6 px stroke gives a 3 px inset.
        int halfStroke = (int) (linePaint.getStrokeWidth() / 2.0f);
        if (rect.left <= canvasBounds.left + halfStroke) {
            rect.left = canvasBounds.left + halfStroke;
        }
        if (rect.bottom >= canvasBounds.bottom - halfStroke) {
            rect.bottom = canvasBounds.bottom - halfStroke;
        }
        if (rect.right >= canvasBounds.right - halfStroke) {
            rect.right = canvasBounds.right - halfStroke;
        }
        if (rect.top <= canvasBounds.top + halfStroke) {
            rect.top = halfStroke + canvasBounds.top;
        }
    }

    // Getter methods


    public Proportion getViewRatio() {
        return proportion;
    }

    /**
     * This method sets the layout proportion
     * <p>
     * p The proportion of the layout
     */
    public void setViewRatio(Proportion p) {
        // Layout changed
        needsLayout = true;
        // needsLayout is set first, because layoutCanvas recalculates only when it is true.
        proportion = p;

        layoutCanvas(proportion, viewWidth, viewHeight);
        // Update the cell cropping rectangles
        updateCellRects(true);
    }

    /**
     * This method returns the background image of this collage
     */
    public Bitmap getCollageBackGroundImg() {
        return this.backgroundBitmap;
    }

    /**
     * This method returns the frame image of this collage
     */
    public Bitmap getCollageFrameImg() {
        return this.frameBitmap;
    }

    public ArrayList<Bitmap> getCollageStickerImgs() {
        return this.stickerBitmaps;
    }


    void setCollageFrameImg(Bitmap bitmap) {
        frameBitmap = CollageUtils.recycleBitmap(frameBitmap);
        frameBitmap = bitmap;
    }

    void setCollageStickerImgs(ArrayList<Bitmap> list) {
        stickerBitmaps = list;
    }

    void setBackgroundBitmap(Bitmap bitmap, int imgId) {
        // Free up allocated resources
        backgroundBitmap = CollageUtils.recycleBitmap(backgroundBitmap);
        backgroundBitmap = bitmap;
        backgroundImgId = imgId;
        // Update the canvas bitmap bounds
        updateBackgroundBounds();
    }

    public int getCollageBackGroundImgId() {
        return this.backgroundImgId;
    }

    /**
     * This method returns the pile image of this collage
     */
    public Bitmap getCollagePileFrameImg() {
        return this.pileFrameBitmap;
    }

    public void setCollagePileFrameImg(Bitmap pileFrame) {
        pileFrameBitmap = CollageUtils.recycleBitmap(pileFrameBitmap);
        this.pileFrameBitmap = pileFrame;
    }

    /**
     * This method sets the background bitmap's bounds
     */
    private void updateBackgroundBounds() {
        if (backgroundBounds == null)
            backgroundBounds = new Rect();
        if (backgroundBitmap != null)
            backgroundBounds.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
    }

    /**
     * This method sets the collage's bounds
     */
    private void updateCanvasBounds() {
        if (canvasBounds == null)
            canvasBounds = new Rect();
        canvasBounds.set(collageLayout.getContentRect());
    }

    /**
     * This method returns the background color value of this collage
     */
    public int getCollageBackGroundColor() {
        return backgroundColor;
    }

    /**
     * This method sets the collage's background color
     */
    public void setCollageBackGroundColor(int backgroundColor) {
        // Clearing the bitmap makes drawBackground fall back to the solid color. The old bitmap is
        // recycled on the way.
        setBackgroundBitmap(null, 0);
        this.backgroundColor = backgroundColor;
    }

    /***
     * when a cell of collage selected. Should we draw line highlight
     */
    public boolean isDrawSelectedLine() {
        return drawSelectedLine;
    }

    /**
     * Sets the draw boolean variable
     * This is when drawing line highlight for selected cell of collage
     * draw: true or false
     */
    public void setDrawSelectedLine(boolean draw) {
        drawSelectedLine = draw;
    }

    /**
     * Sets the draw boolean variable
     * This is when drawing only background of collage, without collage cells
     * draw: true or false
     */

    public void setJustDrawBackground(boolean draw) {
        justDrawBackground = draw;
    }


}
