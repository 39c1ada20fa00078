package com.studio.collageeditor.util.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image overlay: draws its drawable at its own size, moved, scaled, rotated and
 * deleted by touch (see OverlayView).
 */
public class StickerView extends OverlayView {
    /**
     * Index-aligned with CollageCanvasView's sticker list, which drawStickers reads. No view fills
     * them: that list stays empty, and the editor saves overlays by drawing the views instead.
     */
    public static List<Matrix> stickerMatrices = new ArrayList<>();
    public static List<Bitmap> stickerBitmaps = new ArrayList<>();
    private OperationListener listener;

    public StickerView(Context context) {
        super(context);
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Drawable size, or 100dp when it has none. */
    @Override
    float contentWidth() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 100 * density;
    }

    @Override
    float contentHeight() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 100 * density;
    }

    @Override
    void onPressed() {
        if (listener != null) {
            listener.onSelect(this);
            listener.onBringToFront(this);
        }
    }

    @Override
    void onDeletePressed() {
        if (listener != null) {
            listener.onDelete();
        }
    }

    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView v);

        void onBringToFront(StickerView v);
    }
}
