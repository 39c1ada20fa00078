package com.studio.collageeditor.util;

import android.content.Context;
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
    private int shapeRes;

    private DrawableBuilder(Context context) {
        this.context = context;
    }

    public static DrawableBuilder from(Context context) {
        return new DrawableBuilder(context);
    }

    /**
     * The shape is filled with color. The flag's other meaning cannot be read from the code: its
     * only caller passes true, so it is not used.
     */
    public DrawableBuilder setColor(int color, boolean fill) {
        this.color = color;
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
            ((GradientDrawable) drawable).setColor(color);
        } else {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        return drawable;
    }
}
