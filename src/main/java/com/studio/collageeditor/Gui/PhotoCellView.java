package com.studio.collageeditor.Gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.loader.CollageEditor;
import com.studio.collageeditor.util.CollageUtils;

/**
 * Cell showing one photo bitmap and holding a CollageEditor for it; the tray index starts at -1.
 */
public class PhotoCellView extends LinearLayout {
    private boolean locked = false;
    private boolean secondaryVisible = false;
    private boolean primaryVisible = false;

    private ImageView imageView = null;
    private LinearLayout primaryLayout = null;
    private LinearLayout secondaryLayout = null;

    private Context context = null;
    private CollageEditor imageData = null;
    private Bitmap bitmap = null;

    private int trayIndex = -1; // Index in the tray button list

    public PhotoCellView(Context context) {
        super(context);
        this.context = context;
        imageView = new ImageView(context);
        addView(imageView);
    }

    // Getters:
    public CollageEditor getImageData() {
        return imageData;
    }

    public int getIndexFromTrayButtonList() {
        return trayIndex;
    }

    // Bind a PhotoItem object to the view
    public void bindImage(PhotoRetouching.PhotoItem item, int mode) {
        // Visibility is refreshed first; the image data object is rebuilt on every bind, replacing
        // the previous one.
        updatePrimaryVisibility();
        updateSecondaryVisibility();
        loadBitmap(item);
        loadImageData(item, mode);
    }

    // Enable/disable the view
    @Override
    public void setEnabled(boolean enabled) {
        // A locked cell stays disabled: enabling reaches the parent only while unlocked, disabling
        // always does.
        if (enabled) { // Locked items can't be enabled
            if (!locked) {
                // Call parent method
                super.setEnabled(enabled);
            }
        } else {
            // Call parent method
            super.setEnabled(enabled);
        }
    }

    // Load the bitmap for the image view
    private void loadBitmap(final PhotoRetouching.PhotoItem item) {
        // Recycle the bitmap
        CollageUtils.recycleBitmap(bitmap);

        // Copy the thumbnail, or draw one from the source bitmap
        if (item.thumbnail != null) {
            // Copied as a mutable ARGB_8888 bitmap, so the cell owns a bitmap separate from the
            // item's thumbnail.
            bitmap = item.thumbnail.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            // Without a thumbnail, item.bitmap must be non-null, since its size is read.
            bitmap = scaleToFit(item.bitmap);
        }

        // Set the image view
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bitmap field is read when this runs on the UI thread, so a later bind
                    // may already have replaced it.
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    // Load the image data
    private void loadImageData(PhotoRetouching.PhotoItem item, int mode) {
        // Create the image data object
        imageData = new CollageEditor();

        // Load from the uri or from the source path
        if (item.useUri) {
            imageData.load(context, item.bitmap, item.uri, mode);
        } else {
            imageData.setSourcePath(context, item.bitmap, item.path, item.isCropped, item.title, mode);
        }
    }

    // Draw the source bitmap, unscaled, into a bitmap of this view's measured size
    private Bitmap scaleToFit(Bitmap sourceBitmap) {
        // Measure view container to get the width + height
        measure(0, 0);

        // Create a bitmap with the exact proper size
        // measure(0, 0) leaves both sides unspecified, so this is the natural content size; an
        // empty cell measures 0, and then the source's own side is used.
        int wBitmap = getMeasuredWidth() > 0 ? getMeasuredWidth() : sourceBitmap.getWidth();
        int hBitmap = getMeasuredHeight() > 0 ? getMeasuredHeight() : sourceBitmap.getHeight();
        float ratio = 1.0f;
        Bitmap result = Bitmap.createBitmap(wBitmap, hBitmap, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw into the new bitmap
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        // Size of the source bitmap
        int wSource = sourceBitmap.getWidth();
        int hSource = sourceBitmap.getHeight();

        // Calculate the aspect ratios
        float ratioView = (float) wBitmap / hBitmap;
        float ratioSource = (float) wSource / hSource;

        // Align the bitmap to the bottom or the right edge
        if (ratioView > ratioSource) {
            // With ratio 1 the source is drawn at full size. A view wider in proportion than the
            // source bottom-aligns it: view 200x100, source 100x80, 2 > 1.25, shift down 100 - 80
            // = 20.
            float scale = ratio;
            matrix.postScale(scale, scale);
            matrix.postTranslate(0, hBitmap - (int) (scale * hSource + 0.5f));
            canvas.drawBitmap(sourceBitmap, matrix, paint);
        } else {
            float scale = ratio;
            matrix.postScale(scale, scale);
            // Otherwise it is right-aligned: view 100x100, source 150x100 gives a shift of 100 -
            // 150 = -50, cutting off the left 50 pixels.
            matrix.postTranslate(wBitmap - (int) (scale * sourceBitmap.getWidth() + 0.5f), 0);
            canvas.drawBitmap(sourceBitmap, matrix, paint);
        }

        // Draw a border
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        // Inset by one pixel so the right and bottom strokes fall inside the bitmap.
        canvas.drawRect(0, 0, wBitmap - 1, hBitmap - 1, paint);

        return result;
    }

    // Update the visibility of the primary layout
    private void updatePrimaryVisibility() {
        if (primaryLayout != null) {
            if (primaryVisible) {
                primaryLayout.setVisibility(View.VISIBLE);
            } else {
                primaryLayout.setVisibility(View.INVISIBLE); // Use INVISIBLE instead of GONE to take up the space
            }
        }
    }

    // Update the visibility of the secondary layout
    private void updateSecondaryVisibility() {
        if (secondaryLayout != null) {
            if (secondaryVisible) {
                secondaryLayout.setVisibility(View.VISIBLE);
            } else {
                secondaryLayout.setVisibility(View.INVISIBLE); // Use INVISIBLE instead of GONE to take up the space
            }
        }
    }
}
