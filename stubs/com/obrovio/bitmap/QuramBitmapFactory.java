// Stand-in for the native JPEG codec's factory: decodes with android.graphics.BitmapFactory, and keeps the table of real BitmapRegionDecoders that the codec's int handles index.
package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuramBitmapFactory {

    /** Decode settings handed over by BitmapLoader; nothing reads them back. */
    public static class b {
        public int a;
        public boolean g;
    }

    /** The platform options it wraps (null: their defaults), and ignoreError: no log line when a decoder cannot be made. */
    public static class DecodeOptions {
        public boolean ignoreError;
        BitmapFactory.Options options;

        /** Bit 0 ignoreError, bit 1 inJustDecodeBounds, bit 2 inMutable. */
        public int getOptionFlags() {
            return (ignoreError ? 1 : 0) | (options != null && options.inJustDecodeBounds ? 2 : 0)
                    | (options != null && options.inMutable ? 4 : 0);
        }
    }

    public static DecodeOptions toDecodeOptions(BitmapFactory.Options options) {
        DecodeOptions opt = new DecodeOptions();
        opt.options = options;
        return opt;
    }

    /** offset and stride place the codec's output buffer and mean nothing for a Bitmap. */
    public static Bitmap decodeFile(String path, DecodeOptions opt, int preferredWidth, int preferredHeight,
                                    int offset, int stride) {
        return decodeFile(path, opt, preferredWidth, preferredHeight, offset);
    }

    /** A preferred size (both > 0) halves the decode while it stays at least that large, unless inSampleSize is set. */
    public static Bitmap decodeFile(String path, DecodeOptions opt, int preferredWidth, int preferredHeight,
                                    int offset) {
        BitmapFactory.Options options = opt != null && opt.options != null ? opt.options : new BitmapFactory.Options();
        if (preferredWidth <= 0 || preferredHeight <= 0 || options.inSampleSize > 1 || options.inJustDecodeBounds) {
            return decode(path, options);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        int saved = options.inSampleSize;
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= preferredWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= preferredHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(path, options);
        options.inSampleSize = saved;
        return bitmap;
    }

    public static Bitmap decodeFile(String path, DecodeOptions opt) {
        return decode(path, opt != null ? opt.options : null);
    }

    /** Read through a stream, as BitmapFactory.decodeFile does; null when the file cannot be read or decoded. */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        return BitmapFactory.decodeFileDescriptor(fd);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, DecodeOptions opt) {
        return BitmapFactory.decodeByteArray(data, offset, length, opt != null ? opt.options : null);
    }

    // ---- The handles of QrBitmapDecoder and QuramBitmapRegionDecoderNative: indexes into DECODERS. ----

    private static final List<BitmapRegionDecoder> DECODERS = new ArrayList<BitmapRegionDecoder>();
    private static final Set<Integer> CANCELLED = Collections.synchronizedSet(new HashSet<Integer>());

    static synchronized int add(BitmapRegionDecoder decoder) {
        DECODERS.add(decoder);
        return DECODERS.size() - 1;
    }

    static synchronized BitmapRegionDecoder get(int handle) {
        return DECODERS.get(handle);
    }

    static synchronized void clean(int handle) {
        DECODERS.set(handle, null).recycle();
    }

    /** The region decode running on this handle then returns null. */
    public static void DecodeCancel(int handle) {
        CANCELLED.add(handle);
    }

    static Bitmap decodeRegion(int handle, int x, int y, int w, int h, BitmapFactory.Options options) {
        CANCELLED.remove(handle);
        Bitmap bitmap = get(handle).decodeRegion(new Rect(x, y, x + w, y + h), options);
        if (CANCELLED.remove(handle) && bitmap != null) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }
}
