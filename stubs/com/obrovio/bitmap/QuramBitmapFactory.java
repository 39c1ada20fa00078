// Stand-in for the native JPEG codec's factory: decodes with android.graphics.BitmapFactory and keeps the table behind the codec's int handles.
package com.obrovio.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class QuramBitmapFactory {

    private static final String TAG = "QuramBitmapFactory";

    /** Decode settings handed over by BitmapLoader; nothing reads them back. */
    public static class b {
        public int a;
        public boolean g;
    }

    /** The codec's options: the platform options it wraps, plus ignoreError (no failure log). */
    public static class DecodeOptions {
        public boolean ignoreError;

        /** May be null: then the platform defaults apply. */
        BitmapFactory.Options options;

        /** The options packed into an int: bit 0 ignoreError, bit 1 inJustDecodeBounds, bit 2 inMutable. */
        public int getOptionFlags() {
            int flags = ignoreError ? 1 : 0;
            if (options != null) {
                if (options.inJustDecodeBounds) flags |= 2;
                if (options.inMutable) flags |= 4;
            }
            return flags;
        }
    }

    public static DecodeOptions toDecodeOptions(BitmapFactory.Options options) {
        DecodeOptions opt = new DecodeOptions();
        opt.options = options;
        return opt;
    }

    /**
     * Decodes a file. A preferred size (both > 0) lets the decode subsample by powers of two while
     * the result stays at least that large, unless the options already set inSampleSize.
     * offset and stride describe the native output buffer and mean nothing for a Bitmap.
     */
    public static Bitmap decodeFile(String path, DecodeOptions opt, int preferredWidth, int preferredHeight,
                                    int offset, int stride) {
        return decodeFile(path, opt, preferredWidth, preferredHeight, offset);
    }

    public static Bitmap decodeFile(String path, DecodeOptions opt, int preferredWidth, int preferredHeight,
                                    int offset) {
        BitmapFactory.Options options = opt != null ? opt.options : null;
        if (preferredWidth > 0 && preferredHeight > 0
                && (options == null || (options.inSampleSize <= 1 && !options.inJustDecodeBounds))) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= preferredWidth
                    && bounds.outHeight / (sample * 2) >= preferredHeight) {
                sample *= 2;
            }
            if (sample > 1) {
                if (options == null) {
                    options = new BitmapFactory.Options();
                }
                int savedSample = options.inSampleSize;
                options.inSampleSize = sample;
                try {
                    return checked(BitmapFactory.decodeFile(path, options), opt, path);
                } finally {
                    options.inSampleSize = savedSample;
                }
            }
        }
        return checked(BitmapFactory.decodeFile(path, options), opt, path);
    }

    public static Bitmap decodeFile(String path, DecodeOptions opt) {
        return checked(BitmapFactory.decodeFile(path, opt != null ? opt.options : null), opt, path);
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        return BitmapFactory.decodeFileDescriptor(fd);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, DecodeOptions opt) {
        return checked(BitmapFactory.decodeByteArray(data, offset, length, opt != null ? opt.options : null),
                opt, "byte array");
    }

    /** Cancels the region decode running on this handle: it then returns null. */
    public static void DecodeCancel(int handle) {
        Entry entry = entry(handle);
        if (entry != null) {
            synchronized (entry) {
                if (entry.decoding) {
                    entry.cancelled = true;
                }
            }
        }
    }

    private static Bitmap checked(Bitmap bitmap, DecodeOptions opt, String source) {
        boolean boundsOnly = opt != null && opt.options != null && opt.options.inJustDecodeBounds;
        if (bitmap == null && !boundsOnly && (opt == null || !opt.ignoreError)) {
            Log.i(TAG, "decode failed: " + source);
        }
        return bitmap;
    }

    // ---- The handle table shared by QrBitmapDecoder and QuramBitmapRegionDecoderNative. ----

    /** What a native handle stands for: a platform region decoder, or an already decoded bitmap. */
    static final class Entry {
        final BitmapRegionDecoder decoder;
        final Bitmap bitmap;
        boolean decoding;
        boolean cancelled;

        Entry(BitmapRegionDecoder decoder, Bitmap bitmap) {
            this.decoder = decoder;
            this.bitmap = bitmap;
        }

        int width() {
            return decoder != null ? decoder.getWidth() : bitmap.getWidth();
        }

        int height() {
            return decoder != null ? decoder.getHeight() : bitmap.getHeight();
        }
    }

    private static final Map<Integer, Entry> TABLE = new HashMap<Integer, Entry>();
    /** 0 is never a valid handle. */
    private static int lastHandle = 0;

    static synchronized int register(BitmapRegionDecoder decoder, Bitmap bitmap) {
        do {
            lastHandle = lastHandle == Integer.MAX_VALUE ? 1 : lastHandle + 1;
        } while (TABLE.containsKey(lastHandle));
        TABLE.put(lastHandle, new Entry(decoder, bitmap));
        return lastHandle;
    }

    private static synchronized Entry entry(int handle) {
        return TABLE.get(handle);
    }

    static Entry require(int handle) {
        Entry entry = entry(handle);
        if (entry == null) {
            throw new IllegalStateException("no decoder for handle " + handle);
        }
        return entry;
    }

    /** Drops the handle; a platform decoder is recycled, a borrowed bitmap is left to its owner. */
    static void release(int handle) {
        Entry entry;
        synchronized (QuramBitmapFactory.class) {
            entry = TABLE.remove(handle);
        }
        if (entry != null && entry.decoder != null) {
            entry.decoder.recycle();
        }
    }

    /** Decodes the region (x, y, w, h) of the handle's image, or null if it was cancelled meanwhile. */
    static Bitmap decodeRegion(int handle, int x, int y, int w, int h, BitmapFactory.Options options) {
        Entry entry = require(handle);
        synchronized (entry) {
            entry.decoding = true;
            entry.cancelled = false;
        }
        Bitmap result = null;
        try {
            Rect rect = new Rect(x, y, x + w, y + h);
            result = entry.decoder != null ? entry.decoder.decodeRegion(rect, options)
                    : cropRegion(entry.bitmap, rect, options);
        } finally {
            synchronized (entry) {
                entry.decoding = false;
                if (entry.cancelled && result != null) {
                    result.recycle();
                    result = null;
                }
                entry.cancelled = false;
            }
        }
        return result;
    }

    /** Copies the region out of a decoded bitmap, subsampled and in the config the options ask for. */
    private static Bitmap cropRegion(Bitmap source, Rect rect, BitmapFactory.Options options) {
        int sample = options != null && options.inSampleSize > 1 ? options.inSampleSize : 1;
        Bitmap.Config config = options != null && options.inPreferredConfig != null
                && options.inPreferredConfig != Bitmap.Config.HARDWARE
                ? options.inPreferredConfig : Bitmap.Config.ARGB_8888;
        int width = Math.max(1, rect.width() / sample);
        int height = Math.max(1, rect.height() / sample);
        if (options != null) {
            options.outWidth = width;
            options.outHeight = height;
        }
        Bitmap out = Bitmap.createBitmap(width, height, config);
        new Canvas(out).drawBitmap(source, rect, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Builds the Java-side decoder object for a handle, as the codec's native code did: through the
     * class's private (int) constructor, then its public handle field.
     */
    static <T> T wrap(Class<T> type, String handleField, int handle) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(int.class);
            constructor.setAccessible(true);
            T decoder = constructor.newInstance(handle);
            type.getField(handleField).setInt(decoder, handle);
            return decoder;
        } catch (ReflectiveOperationException e) {
            release(handle);
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
