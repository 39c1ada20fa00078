/*
 * Routes region decoding to either a native-backed RegionDecoderInternal or Android's
 * BitmapRegionDecoder, and forwards size, decode, recycle and cancel calls to the one that
 * useInternal selects. Only the path-based open methods can choose the internal decoder, and they
 * do so by a case-insensitive "jpg" suffix. Stream, descriptor and byte-array opens always use
 * Android's decoder. Those three catch IOException and still return an instance whose
 * regionDecoder may be null; isRecycled reports true for such an instance.
 */
package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps Android's BitmapRegionDecoder and RegionDecoderInternal; JPEG files use the internal decoder.
 */
public class RegionDecoder {

    public RegionDecoderInternal internalDecoder = null;
    public BitmapRegionDecoder regionDecoder = null;

    /**
     * Selects which decoder field every instance method uses; each open method leaves at most one
     * of the two fields non-null.
     */
    public boolean useInternal = false;
    public boolean isJpeg = false;

    public String path = null;
    public int cachedWidth = -1;
    public int cachedHeight = -1;
    public boolean needsRecycle = false;

    private static final String TAG = "QuramBitmapRegionDecoder";

    /**
     * Creates a decoder for the given stream using Android's BitmapRegionDecoder.
     */
    public static RegionDecoder open(InputStream is, boolean isShareable) {
        RegionDecoder rd = new RegionDecoder();
        try {
            rd.useInternal = false;
            // If this throws, rd is still returned with regionDecoder left null.
            rd.regionDecoder = BitmapRegionDecoder.newInstance(is, isShareable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rd;
    }
    /**
     * Files ending in "jpg" use the internal decoder, falling back to Android's
     * BitmapRegionDecoder when it cannot be created.
     *
     * @param pathName Complete path name for the file to be decoded.
     */
    public static RegionDecoder open(String pathName, boolean isShareable, QuramBitmapFactory.DecodeOptions opt) {
        RegionDecoder rd = new RegionDecoder();

        // Lowercasing lets "PHOTO.JPG" match. The suffix test has no dot, so any name ending in
        // "jpg" matches, while "photo.jpeg" goes to Android's decoder.
        String lowFilePath = pathName.toLowerCase();
        if( lowFilePath.endsWith("jpg") ) {
            rd.useInternal = true;
        } else {
            rd.useInternal = false;
        }
        try {
            if(rd.useInternal) {
                // A null result here is not an error: the flag is cleared and Android's decoder is
                // tried on the same path.
                rd.internalDecoder = RegionDecoderInternal.newInstance(pathName, isShareable, opt);
                if(rd.internalDecoder == null) {
                    rd.useInternal = false;
                    rd.regionDecoder = BitmapRegionDecoder.newInstance(pathName, isShareable);
                }
            } else {
                rd.regionDecoder = BitmapRegionDecoder.newInstance(pathName, isShareable);
            }
        } catch(IOException e) {
                // Unlike the stream, descriptor and byte-array opens, a failure on this path
                // returns null instead of a half-built instance.
                Log.i(TAG, "newInstance : Bad Instance");
                e.printStackTrace();
                rd = null;
        }

        return rd;
    }
    /**
     * @param fd The file descriptor that holds the raw data of the image.
     * @param isShareable true if the decoder can share the given input.
     */
    public static RegionDecoder open(FileDescriptor fd, boolean isShareable) {
        RegionDecoder rd = new RegionDecoder();
        try {
            rd.useInternal = false;
            rd.regionDecoder = BitmapRegionDecoder.newInstance(fd, isShareable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rd;
    }

    public static RegionDecoder open(byte[] data, int offset, int length, boolean isShareable) {
        // OR-ing the two ints gives a negative value exactly when either one is negative. Example:
        // offset 4 and length 10 on a 12-byte array gives 14 > 12, so this throws.
        if ((offset | length) < 0 || data.length < offset + length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        RegionDecoder rd = new RegionDecoder();
        try {
            rd.useInternal = false;
            rd.regionDecoder = BitmapRegionDecoder.newInstance(data, offset, length, isShareable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rd;
    }

    /**
     * Creates an internal decoder from an already decoded bitmap; only files ending in "jpg"
     * are accepted, otherwise null is returned.
     */
    public static RegionDecoder openWithDecoder(String pathName, Bitmap sourceBitmap, int oriOrg, boolean isShareable, QuramBitmapFactory.DecodeOptions opt) {
        RegionDecoder rd = new RegionDecoder();

        String lowFilePath = pathName.toLowerCase();
        if( lowFilePath.endsWith("jpg") ) {
            rd.useInternal = true;
        } else {
            rd.useInternal = false;
            // There is no fallback here, because Android's decoder cannot be built from an already
            // decoded bitmap.
            return null;
        }
        try {
            rd.internalDecoder = RegionDecoderInternal.newInstanceWithDecoder(pathName, sourceBitmap, oriOrg, isShareable, opt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both a native failure and a caught IOException leave internalDecoder null, and both end
        // in a null return.
        if(rd.internalDecoder == null) {
            return null;
        }
        return rd;
    }

    public int getWidth() {
        // This dispatch assumes the selected field is non-null. It only holds for an instance that
        // opened successfully and has not been recycled.
        if(useInternal) {
            return internalDecoder.getWidth();
        }
        return regionDecoder.getWidth();
    }

    public int getHeight() {
        if(useInternal) {
            return internalDecoder.getHeight();
        }
        return regionDecoder.getHeight();
    }

    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        if(useInternal) {
            return internalDecoder.decodeRegion(rect, options);
        }
        return regionDecoder.decodeRegion(rect, options);
    }

    /**
     * Nulling the field makes a second call do nothing and makes isRecycled return true.
     */
    public void recycle() {
        if(useInternal) {
            if (internalDecoder != null) {
                internalDecoder.recycle();
                internalDecoder = null;
            }
        } else {
            if (regionDecoder != null) {
                regionDecoder.recycle();
                regionDecoder = null;
            }
        }
    }

    /**
     * A null field counts as recycled, which covers both a failed open and an earlier call to
     * recycle.
     */
    public boolean isRecycled() {
        if (useInternal) {
            if (internalDecoder == null ) {
                return true;
            }
            if( internalDecoder!= null && internalDecoder.isRecycled() == true) {
                return true        ;
            }
        }
        else
        {
            if( regionDecoder == null ) {
                return true        ;
            }
            if( regionDecoder!=null && regionDecoder.isRecycled() == true) {
                return true        ;
            }
        }
        return false;
    }

    /**
     * Android's BitmapRegionDecoder exposes no cancel, so this does nothing when useInternal is
     * false.
     */
    public void cancelDecode() {
        // Only internal decoding can be cancelled
        if (useInternal && internalDecoder != null) {
            internalDecoder.cancelDecode();
        }
    }

}
