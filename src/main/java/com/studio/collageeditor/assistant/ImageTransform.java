package com.studio.collageeditor.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

/**
 * A photo loaded through load(), together with its start, end and current matrices, crop
 * rectangle, source size and scaled size.
 */
public interface ImageTransform {
    void reset();

    void load(Context context, Bitmap photo, Uri uri, int mode);

    Matrix getStartMatrix();

    Matrix getEndMatrix();

    Matrix getCurrentMatrix();

    String getSourcePath();

    int getSourceWidth();

    int getSourceHeight();

    Rect getCropRect();

    int getScaledWidth();

    int getScaledHeight();
}
