// Stand-in for the native JPEG codec's region decoder behind NativeRegionDecoder: each handle names a real android.graphics.BitmapRegionDecoder.
package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class QrBitmapDecoder {

    private QrBitmapDecoder() {
    }

    /** Throws IOException, as the platform does, when the data cannot be decoded. */
    public static NativeRegionDecoder QrnativeNewInstanceFromMemory(byte[] data, int offset, int length,
                                                                    boolean isShareable) throws IOException {
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, offset, length, isShareable);
        return QuramBitmapFactory.wrap(NativeRegionDecoder.class, "nativeHandle",
                QuramBitmapFactory.register(decoder, null));
    }

    /** The int argument (0 from the caller) selects nothing here. Throws IOException when the file cannot be decoded. */
    public static NativeRegionDecoder QrnativeNewInstance(String pathName, int unused, boolean isShareable)
            throws IOException {
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(pathName, isShareable);
        return QuramBitmapFactory.wrap(NativeRegionDecoder.class, "nativeHandle",
                QuramBitmapFactory.register(decoder, null));
    }

    public static Bitmap decodeRegion(int handle, int x, int y, int width, int height,
                                      BitmapFactory.Options options) {
        return QuramBitmapFactory.decodeRegion(handle, x, y, width, height, options);
    }

    public static int QrnativeGetWidth(int handle) {
        return QuramBitmapFactory.require(handle).width();
    }

    public static int QrnativeGetHeight(int handle) {
        return QuramBitmapFactory.require(handle).height();
    }

    public static void QrnativeClean(int handle) {
        QuramBitmapFactory.release(handle);
    }
}
