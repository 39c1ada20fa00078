package com.studio.collageeditor.util.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Full-screen overlay that draws its drawable as a bubble with text on it, and moves, scales,
 * rotates and deletes it by touch (see OverlayView). Built with a typeface, the bubble is sized
 * to the text and the drawable is stretched behind it as a texture; built with only a Context,
 * it takes the drawable's own size and the text is shrunk to fit inside.
 */
public class BubbleTextView extends OverlayView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private boolean fitText = true;
    private String text = "";
    private OperationListener listener;

    /** Image bubble: black text, sized by the drawable. */
    public BubbleTextView(Context context) {
        this(context, Typeface.DEFAULT, Color.BLACK, new float[0], 0L);
        fitText = false;
    }

    /**
     * Text bubble. shadow is {radius, dx, dy, (float) colour} or empty; id is not used.
     */
    public BubbleTextView(Context context, Typeface typeface, int textColor, float[] shadow, long id) {
        super(context);
        padding = 12 * density;
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * density);
        if (shadow != null && shadow.length >= 4 && shadow[0] > 0) {
            textPaint.setShadowLayer(shadow[0], shadow[1], shadow[2], (int) shadow[3]);
        }
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    String getText() {
        return text;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    private String[] lines() {
        return text.split("\n", -1);
    }

    private float textWidth(String[] lines) {
        float w = 0;
        for (String line : lines) {
            w = Math.max(w, textPaint.measureText(line));
        }
        return w;
    }

    private boolean sizedByDrawable() {
        Drawable d = getDrawable();
        return !fitText && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    @Override
    float contentWidth() {
        return sizedByDrawable() ? getDrawable().getIntrinsicWidth() : textWidth(lines()) + 2 * padding;
    }

    @Override
    float contentHeight() {
        return sizedByDrawable() ? getDrawable().getIntrinsicHeight() : lines().length * textPaint.getFontSpacing() + 2 * padding;
    }

    @Override
    void drawContent(Canvas canvas, float w, float h) {
        super.drawContent(canvas, w, h);
        String[] lines = lines();
        float spacing = textPaint.getFontSpacing();
        float blockHeight = lines.length * spacing;
        float k = fitText ? 1f : Math.min(1f, Math.min(0.8f * w / Math.max(1f, textWidth(lines)), 0.8f * h / blockHeight));
        canvas.save();
        canvas.scale(k, k, w / 2, h / 2);
        float y = (h - blockHeight) / 2 - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, w / 2, y, textPaint);
            y += spacing;
        }
        canvas.restore();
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

    @Override
    void onTapped() {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public interface OperationListener {
        void onDelete();

        void onSelect(BubbleTextView v);

        void onClick(BubbleTextView v);

        void onBringToFront(BubbleTextView v);
    }
}
