// Stand-in for the native JPEG codec's region decoder behind RegionDecoderInternal: its handles index QuramBitmapFactory's table of real BitmapRegionDecoders.
package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class QuramBitmapRegionDecoderNative {

    /** Null when the file cannot be decoded (the caller logs it unless opt.ignoreError). */
    public static RegionDecoderInternal nativeNewInstance(String pathName, boolean isShareable,
                                                          QuramBitmapFactory.DecodeOptions opt) {
        try {
            int handle = QuramBitmapFactory.add(BitmapRegionDecoder.newInstance(pathName, isShareable));
            RegionDecoderInternal result = new RegionDecoderInternal(handle);
            result.handle = handle;
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /** The options name no image, so there is nothing to open: null, as for a failure. */
    public static RegionDecoderInternal nativeNewInstanceWithOpt(QuramBitmapFactory.DecodeOptions opt, int flags) {
        return null;
    }

    /** Regions come from the file, as with nativeNewInstance; sourceBitmap and oriOrg go unused. */
    public static RegionDecoderInternal nativeNewInstanceWithDec(String pathName, Bitmap sourceBitmap, int oriOrg,
                                                                 boolean isShareable,
                                                                 QuramBitmapFactory.DecodeOptions opt) {
        return nativeNewInstance(pathName, isShareable, opt);
    }

    public static Bitmap decodeRegion(int handle, int x, int y, int width, int height,
                                      BitmapFactory.Options options) {
        return QuramBitmapFactory.decodeRegion(handle, x, y, width, height, options);
    }

    public static int nativeGetWidth(int handle) {
        return QuramBitmapFactory.get(handle).getWidth();
    }

    public static int nativeGetHeight(int handle) {
        return QuramBitmapFactory.get(handle).getHeight();
    }

    public static void nativeClean(int handle) {
        QuramBitmapFactory.clean(handle);
    }
}
