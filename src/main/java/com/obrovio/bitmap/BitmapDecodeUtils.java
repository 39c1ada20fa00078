package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;

public final class BitmapDecodeUtils {

    /**
     * Load library for using native interfaces
     */
    public static void loadNativeLibrary() {
        try {
        	 // This name must stay in step with LibraryInfo.LIBRARY_NAME.
        	 System.loadLibrary("qjpegforphotoeditor");
        } catch( Exception | UnsatisfiedLinkError e ) {
            Log.e("ERROR", "Load fail : " + e.toString());
        }
    }

    /**
     * Decode a bitmap from a file
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options, int preferredWidth,
        int preferredHeight, int offset, int stride) {
    	// Platform options are converted to DecodeOptions before decoding.
    	return QuramBitmapFactory.decodeFile(path, QuramBitmapFactory.toDecodeOptions(options), preferredWidth, preferredHeight, offset, stride);
    }

    /**
     * Decode a bitmap from a FileDescriptor
     */
    public static Bitmap decodeFileDescriptor (FileDescriptor fd) {
    	return QuramBitmapFactory.decodeFileDescriptor(fd);
    }

    /**
     * Decode a bitmap from a byte array
     */
    public static Bitmap decodeByteArray(byte[] imgbyte, int offset, int len, BitmapFactory.Options options) {
    	return QuramBitmapFactory.decodeByteArray(imgbyte, offset, len, QuramBitmapFactory.toDecodeOptions(options));
    }

    public static Bitmap decodeFile(String path, QuramBitmapFactory.DecodeOptions opt ) {
    	return QuramBitmapFactory.decodeFile(path, opt );
    }

    /**
     * Decode a bitmap from a file
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
    	// Platform options are converted to DecodeOptions before decoding.
    	return QuramBitmapFactory.decodeFile(path, QuramBitmapFactory.toDecodeOptions(options));
    }

    /**
     * Decoding a region data from a region decoder
     *
     * @param left the left edge of the region
     * @param right the right edge of the region
     * @param top the top edge of the region
     * @param bottom the bottom edge of the region
     * @return a bitmap
     */
    public static Bitmap decodeRegion(RegionDecoder rd, BitmapFactory.Options options, int left, int right, int top, int bottom) {
        Rect region = new Rect();

        region.left = left;
        region.top = top;
        region.right = right;
        region.bottom = bottom;
        Bitmap bitmap = rd.decodeRegion(region, options);

        // A null result is only logged; it is returned to the caller unchanged.
        if( bitmap == null )
            Log.e("QuramJpegCodec", "Error : region decoding fail");

        return bitmap;
    }

    /**
     * Decode a bitmap from a file
     */
    public static Bitmap decodeFile(String path, QuramBitmapFactory.DecodeOptions options, int preferredWidth, int preferredHeight, int offset) {
    	return QuramBitmapFactory.decodeFile(path, options, preferredWidth, preferredHeight, offset);
    }

    /**
     * Decode a bitmap from a file
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options, int preferredWidth, int preferredHeight, int offset) {
    	return QuramBitmapFactory.decodeFile(path, QuramBitmapFactory.toDecodeOptions(options), preferredWidth, preferredHeight, offset);
    }
}
