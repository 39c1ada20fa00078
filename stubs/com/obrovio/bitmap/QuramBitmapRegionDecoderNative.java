// Stand-in for the native JPEG codec's region decoder behind RegionDecoderInternal: each handle names a real BitmapRegionDecoder or an already decoded Bitmap.
package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class QuramBitmapRegionDecoderNative {

    private QuramBitmapRegionDecoderNative() {
    }

    /** Null when the file cannot be decoded (the caller logs it unless opt.ignoreError). */
    public static RegionDecoderInternal nativeNewInstance(String pathName, boolean isShareable,
                                                          QuramBitmapFactory.DecodeOptions opt) {
        BitmapRegionDecoder decoder;
        try {
            decoder = BitmapRegionDecoder.newInstance(pathName, isShareable);
        } catch (IOException e) {
            return null;
        }
        return QuramBitmapFactory.wrap(RegionDecoderInternal.class, "handle",
                QuramBitmapFactory.register(decoder, null));
    }

    /** The options name no image to decode, so there is nothing to open: always null. */
    public static RegionDecoderInternal nativeNewInstanceWithOpt(QuramBitmapFactory.DecodeOptions opt, int flags) {
        return null;
    }

    /**
     * Regions come from sourceBitmap (not copied, not recycled here) when it is usable, else from
     * the file; null when neither works. oriOrg selects nothing here.
     */
    public static RegionDecoderInternal nativeNewInstanceWithDec(String pathName, Bitmap sourceBitmap, int oriOrg,
                                                                 boolean isShareable,
                                                                 QuramBitmapFactory.DecodeOptions opt) {
        int handle;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            handle = QuramBitmapFactory.register(null, sourceBitmap);
        } else {
            try {
                handle = QuramBitmapFactory.register(BitmapRegionDecoder.newInstance(pathName, isShareable), null);
            } catch (IOException e) {
                return null;
            }
        }
        return QuramBitmapFactory.wrap(RegionDecoderInternal.class, "handle", handle);
    }

    public static Bitmap decodeRegion(int handle, int x, int y, int width, int height,
                                      BitmapFactory.Options options) {
        return QuramBitmapFactory.decodeRegion(handle, x, y, width, height, options);
    }

    public static int nativeGetWidth(int handle) {
        return QuramBitmapFactory.require(handle).width();
    }

    public static int nativeGetHeight(int handle) {
        return QuramBitmapFactory.require(handle).height();
    }

    public static void nativeClean(int handle) {
        QuramBitmapFactory.release(handle);
    }
}
