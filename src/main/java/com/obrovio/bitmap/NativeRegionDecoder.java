package com.obrovio.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class NativeRegionDecoder {
    /**
     * Handle of the native decoder.
     */
    public int nativeHandle;

    public boolean available = true;

    private boolean recycled = false;

    NativeRegionDecoder(int decoderInt) {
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
    public static NativeRegionDecoder newInstance(InputStream is, boolean isShareable)
            throws IOException {
        InputStream in = is;
        // Streams without mark support are wrapped in a 16 KiB buffer, which does support mark and
        // reset.
        if (!is.markSupported()) {
            in = new BufferedInputStream(is, 16 * 1024);
        }
        if (in instanceof AssetManager.AssetInputStream) {
        }

        return null;
    }

    /**
     * Create a new region decoder using the given byte array.
     *
     * @param data The byte array that holds the raw data
     *             of the image.
     * @param offset Offset into the array that should be
     *               skipped before the region is extracted
     * @param length Length of the data array that is holding
     *               the raw data of the image.
     * @param isShareable true if the decoder can share the given array. A decoder can share a byte[] if it will not modify it.
     * @return the decoder created by the native code
     */
    public static NativeRegionDecoder newInstance(byte[] data, int offset, int length,
                                                  boolean isShareable) throws IOException {
        // Both checks are needed. ORing offset and length gives a negative result if either one is
        // negative, because the sign bit survives the OR. The second check requires offset +
        // length to fit: with a 10-byte array, offset 4 and length 6 pass, while length 7 throws.
        if ((offset | length) < 0 || data.length < offset + length) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return QrBitmapDecoder.QrnativeNewInstanceFromMemory(
                    data, offset, length, isShareable);
        }
    }

    /**
     * Decoding from a file descriptor is not supported.
     *
     * @param fd The file descriptor that holds the raw data of the image.
     * @param isShareable true if the decoder can share the given input.
     * @return always null
     */
    public static NativeRegionDecoder newInstance(FileDescriptor fd,
                                                  boolean isShareable)
            throws IOException {

        return null;
    }

    /**
     * Create a new region decoder using the given encoded file path name.
     *
     * @param pathName Complete path name for the file to be decoded.
     * @param isShareable true if the decoder can share the given input.
     * @return the decoder created by the native code, or null if pathName is null
     */
    public static NativeRegionDecoder newInstance(String pathName, boolean isShareable)
            throws IOException {
        // A null path returns null without reaching native code.
        return (pathName != null) ? QrBitmapDecoder.QrnativeNewInstance(
                pathName, 0, isShareable) : null;
    }

    /**
     * Decodes a rectangle region in the image specified by rect.
     *
     * @param rect The rectangle that specified the region
     *             to be decoded.
     * @param options Options that control the decoding
     * @return the decoded bitmap, or null if rect or options is null
     */
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // A null rect or null options returns null right away. In that case the recycled check is
        // skipped too.
        if(rect != null && options != null) {
            // The recycled check runs before the bounds test, so the exception message names
            // decodeRegion rather than getWidth or getHeight.
            checkNotRecycled("QrBitmapRegionDecoder.decodeRegion called on recycled region decoder");

            // Right and bottom are exclusive edges, so they may equal the image size. For a 100x50
            // image, (0,0,100,50) is accepted and (0,0,101,50) throws.
            if (rect.left < 0 || rect.top < 0 || rect.right > getWidth() ||
                    rect.bottom > getHeight()) {
                throw new IllegalArgumentException("rectangle is not inside the image");
            }

            // The native call takes width and height, not right and bottom. For example, rect
            // (10,20,60,70) becomes x=10, y=20, w=50, h=50.
            bitmap = QrBitmapDecoder.decodeRegion(nativeHandle,
                    rect.left, rect.top, rect.right - rect.left,
                    rect.bottom - rect.top, options);
        }
        return bitmap;
    }

    /**
     * @return the original image's width
     */
    public int getWidth() {
        checkNotRecycled("QrBitmapRegionDecoder.getWidth called on recycled region decoder");
        return QrBitmapDecoder.QrnativeGetWidth(nativeHandle);
    }

    /**
     * @return the original image's height
     */
    public int getHeight() {
        checkNotRecycled("QrBitmapRegionDecoder.getHeight called on recycled region decoder");
        return QrBitmapDecoder.QrnativeGetHeight(nativeHandle);
    }


    /**
     * Free up the memory associated with this. After this call, a region decoder cannot be
     * used.
     * <p>
     * <p>If {@link #isRecycled()} returns true, then calling this will have no effect.
     */
    public void recycle() {
        // This guard makes recycle idempotent. QrnativeClean runs at most once for a handle, even
        // when finalize follows an explicit recycle.
        if (!recycled) {
            QrBitmapDecoder.QrnativeClean(nativeHandle);
            recycled = true;
        }
    }

    /**
     * Returns true if this region decoder has been recycled.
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
    @Override
    protected void finalize() throws Throwable {
        // Using finally makes super.finalize run even if recycle throws.
        try {
			recycle();
        } finally {
            super.finalize();
        }
    }

}
