// Stand-in for the native JPEG codec's region decoder behind NativeRegionDecoder: its handles index QuramBitmapFactory's table of real BitmapRegionDecoders.
package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class QrBitmapDecoder {

    /** Throws IOException, as the platform does, when the data cannot be decoded. */
    public static NativeRegionDecoder QrnativeNewInstanceFromMemory(byte[] data, int offset, int length,
                                                                    boolean isShareable) throws IOException {
        return wrap(BitmapRegionDecoder.newInstance(data, offset, length, isShareable));
    }

    /** The int (0 from the caller) selects nothing here. Throws IOException when the file cannot be decoded. */
    public static NativeRegionDecoder QrnativeNewInstance(String pathName, int unused, boolean isShareable)
            throws IOException {
        return wrap(BitmapRegionDecoder.newInstance(pathName, isShareable));
    }

    private static NativeRegionDecoder wrap(BitmapRegionDecoder decoder) {
        int handle = QuramBitmapFactory.add(decoder);
        NativeRegionDecoder result = new NativeRegionDecoder(handle);
        result.nativeHandle = handle;
        return result;
    }

    public static Bitmap decodeRegion(int handle, int x, int y, int width, int height,
                                      BitmapFactory.Options options) {
        return QuramBitmapFactory.decodeRegion(handle, x, y, width, height, options);
    }

    public static int QrnativeGetWidth(int handle) {
        return QuramBitmapFactory.get(handle).getWidth();
    }

    public static int QrnativeGetHeight(int handle) {
        return QuramBitmapFactory.get(handle).getHeight();
    }

    public static void QrnativeClean(int handle) {
        QuramBitmapFactory.clean(handle);
    }
}
