package com.studio.collageeditor.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * DrawableBuilder
 * ----------------
 * Builds a coloured copy of a shape drawable. build() returns the builder, so toDrawable() ends
 * the chain; every toDrawable() loads and mutates a fresh copy.
 */
public final class DrawableBuilder {
    private final Context context;
    private int color;
    private boolean fill = true;
    private int shapeRes;

    private DrawableBuilder(Context context) {
        this.context = context;
    }

    public static DrawableBuilder from(Context context) {
        return new DrawableBuilder(context);
    }

    /**
     * fill true fills the shape; false (our reading: the only caller passes true) draws a 2dp
     * outline instead. Shapes that are not GradientDrawables are tinted whole either way.
     */
    public DrawableBuilder setColor(int color, boolean fill) {
        this.color = color;
        this.fill = fill;
        return this;
    }

    public DrawableBuilder setShape(int drawableRes) {
        this.shapeRes = drawableRes;
        return this;
    }

    public DrawableBuilder build() {
        return this;
    }

    public Drawable toDrawable() {
        Drawable drawable = context.getDrawable(shapeRes).mutate();
        if (drawable instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) drawable;
            shape.setColor(fill ? color : Color.TRANSPARENT);
            if (!fill) {
                shape.setStroke(Math.round(2 * context.getResources().getDisplayMetrics().density), color);
            }
        } else {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        return drawable;
    }
}
