package com.obrovio.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class RegionDecoderInternal {
    /**
     * Handle of the native decoder.
     */
    public int handle;

    public boolean available = true;

    private boolean recycled = false;

    /**
     * Held while the handle is cleaned or a cancel is sent, so no cancel reaches a cleaned handle.
     */
    private final Object cleanLock = new Object();

    private static final String TAG = "QuramBitmapRegionDecoderInternal";

    private static final boolean DEBUG = false;

    RegionDecoderInternal(int decoderInt) {
    }

    /**
     * Decoding from a stream is not supported. A stream that cannot be rewound is
     * wrapped in a buffer, but no decoder is created.
     *
     * @param is The input stream that holds the raw data
     *           of the image
     * @param isShareable true if the decoder can share the given input.
     * @return always null
     */
    public static RegionDecoderInternal newInstance(InputStream is, boolean isShareable)
            throws IOException {
        // Streams without mark support are wrapped in a 16 KiB buffer, but the method returns null
        // either way.
        InputStream in = is;
        if (!is.markSupported()) {
            in = new BufferedInputStream(is, 16 * 1024);
        }
        if (in instanceof AssetManager.AssetInputStream) {
        }

        return null;
    }

    /**
     * Decoding from a byte array is not supported; only the bounds are checked.
     *
     * @param data The byte array that holds the raw data
     *             of the image.
     *
     * @param offset Offset into the array that should be
     *               skipped before the region is extracted
     * @param length Length of the data array that is holding
     *               the raw data of the image.
     * @param isShareable true if the decoder can share the given array.
     * @return always null
     */
    public static RegionDecoderInternal newInstance(byte[] data, int offset, int length,
                                                       boolean isShareable) throws IOException {
        // The bounds check still throws for a bad range, even though no decoder is ever created
        // here.
        if ((offset | length) < 0 || data.length < offset + length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return null;
    }

    /**
     * Decoding from a file descriptor is not supported.
     *
     * @param fd The file descriptor that holds the raw data of the image.
     * @param isShareable true if the decoder can share the given input.
     * @return always null
     */
    public static RegionDecoderInternal newInstance(FileDescriptor fd,
                                                       boolean isShareable)
            throws IOException {
        return null;
    }

    /**
     * Create a new region decoder using the given encoded file path name.
     * @param pathName Complete path name for the file to be decoded.
     * @param isShareable true if the decoder can share the given input.
     * @return the decoder created by the native code, or null on failure
     */
    public static RegionDecoderInternal newInstance(String pathName, boolean isShareable, QuramBitmapFactory.DecodeOptions opt)
            throws IOException {
        RegionDecoderInternal quramDecoderInternal =
                QuramBitmapRegionDecoderNative.nativeNewInstance(pathName, isShareable, opt );
        if(quramDecoderInternal == null) {
            // opt must be non-null because ignoreError is read when creation fails. ignoreError
            // only suppresses the log line; null is still returned.
            if(!opt.ignoreError) {
                Log.i(TAG, "newInstance is failed: " + pathName);
            }
        }
        return quramDecoderInternal;
    }

    public static RegionDecoderInternal newInstanceWithOptions(QuramBitmapFactory.DecodeOptions opt) throws IOException {
        // The options are passed twice: as the object itself and as its packed flag value.
        return QuramBitmapRegionDecoderNative.nativeNewInstanceWithOpt(opt, opt.getOptionFlags());
    }

    public static RegionDecoderInternal newInstanceWithDecoder(String pathName, Bitmap sourceBitmap, int oriOrg, boolean isShareable, QuramBitmapFactory.DecodeOptions opt) throws IOException {
        // Failure handling matches newInstance: log unless ignoreError is set, then return null.
        RegionDecoderInternal quramDecoderInternal =
                QuramBitmapRegionDecoderNative.nativeNewInstanceWithDec(pathName, sourceBitmap, oriOrg, isShareable, opt);
        if(quramDecoderInternal == null) {
            if(!opt.ignoreError) {
                Log.i(TAG, "newInstanceWithDec is failed: " + pathName);
            }
        }
        return quramDecoderInternal;
    }

    /**
     * Decodes a rectangle region in the image specified by rect.
     * @param rect The rectangle that specifies the region to be decoded.
     * @param options The BitmapFactory.Option parameters
     * @return Bitmap form of the region
     */
    public synchronized Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        checkNotRecycled("QuramBitmapRegionDecoderInternal.decodeRegion called on recycled region decoder");

        // Each decode makes two extra native calls, for width and height. Right and bottom are
        // exclusive: on a 100x50 image, (0,0,100,50) is valid.
        if (rect.left < 0 || rect.top < 0 || rect.right > getWidth() ||
                rect.bottom > getHeight()) {
            throw new IllegalArgumentException("rectangle is not inside the image");
        }

        // Right and bottom are converted to width and height. For example, (10,20,60,70) is passed
        // as 10, 20, 50, 50.
        return QuramBitmapRegionDecoderNative.decodeRegion(handle,
                        rect.left, rect.top, rect.right - rect.left,
                        rect.bottom - rect.top, options);
    }

    /**
     * @return the original image's width
     */
    public int getWidth() {
        checkNotRecycled("QuramBitmapRegionDecoderInternal.getWidth called on recycled region decoder");

        return QuramBitmapRegionDecoderNative.nativeGetWidth(handle);
    }

    /**
     * @return the original image's height
     */
    public int getHeight() {
        checkNotRecycled("QuramBitmapRegionDecoderInternal.getHeight called on recycled region decoder");

        return QuramBitmapRegionDecoderNative.nativeGetHeight(handle);
    }


    /**
     * Free up the memory associated with this. After this call, a region decoder cannot be
     * used. Calling {@link #isRecycled} will return true after this call.
     *
     * <p>If {@link #isRecycled} returns true, then calling this will have no effect.
     */
    public synchronized void recycle() {
        // Guarding on the flag means nativeClean runs at most once per handle, even when finalize
        // follows recycle.
        synchronized (cleanLock) {
            if (!recycled) {
                QuramBitmapRegionDecoderNative.nativeClean(handle);
                recycled = true;
            }
        }
    }

    /**
     * Returns true if this region decoder has been recycled.
     * If so, there is no way to decode a region using this decoder.
     *
     * @return true if the decoder has been recycled
     */
    public final boolean isRecycled() {
        return recycled;
    }


    /**
     * Throws an IllegalStateException with the given message if this
     * region decoder has been recycled.
     */
    private void checkNotRecycled(String message) {
        if (recycled) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Releases resources held by this decoder by calling recycle().
     *
     * @see #recycle
     */
    protected void finalize() throws Throwable {
        // Using finally makes super.finalize run even if recycle throws.
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }


    /**
     * This method is not synchronized, so another thread can call it while decodeRegion holds the
     * lock; it only waits for a recycle in progress.
     */
    public void cancelDecode() {
        // A handle already passed to nativeClean is not handed to DecodeCancel.
        synchronized (cleanLock) {
            if( recycled != true) {
                QuramBitmapFactory.DecodeCancel(handle);
            }
        }
    }

}
