/*
 * Each test decodes files it has just written, so the expected pixels are known: white in the
 * top-left quarter and one colour elsewhere. Whole files, byte arrays and regions are checked, and
 * for a path that doesn't exist each entry point must return null or throw.
 */
package com.studio.collageeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.obrovio.bitmap.BitmapDecodeUtils;
import com.obrovio.bitmap.NativeRegionDecoder;
import com.obrovio.bitmap.QuramBitmapFactory;
import com.obrovio.bitmap.RegionDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** com.obrovio.bitmap decoding files the test writes (a white top-left quarter on one colour). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCodecTest {

    /** Size, the white corner at (x, y) and the photo's colour at (x2, y2), each channel within 12. */
    private static void assertPhoto(Bitmap b, int w, int h, int x, int y, int x2, int y2, int color) {
        // Comparing sizes as "WxH" strings puts both dimensions into a single failure message.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        // Each row holds x, y and the expected colour.
        int[][] want = {{x, y, Color.WHITE}, {x2, y2, color}};
        for (int[] p : want) {
            int got = b.getPixel(p[0], p[1]);
            // Shifts 0, 8 and 16 check blue, green and red; alpha is not compared. The tolerance
            // of 12 absorbs JPEG loss: 0xFFF40203 passes for red, since the channels differ by 11,
            // 2 and 3.
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue(Integer.toHexString(got), Math.abs((got >> shift & 255) - (p[2] >> shift & 255)) <= 12);
            }
        }
    }

    @Test
    public void jpegAndPngDecodeWithTheirSizeAndPixels() throws Exception {
        // White covers (0, 0) to (100, 75), so (20, 20) is white and (300, 200) is red.
        File jpg = EditorTestSupport.writePhoto("codec.jpg", 400, 300, Color.RED);
        File png = EditorTestSupport.writePhoto("codec.png", 240, 160, Color.BLUE);
        assertPhoto(BitmapDecodeUtils.decodeFile(jpg.getPath(), new BitmapFactory.Options()), 400, 300, 20, 20, 300, 200, Color.RED);
        // The PNG's white quarter is 60x40, so (200, 120) lies in the blue part.
        assertPhoto(BitmapDecodeUtils.decodeFile(png.getPath(), new BitmapFactory.Options()), 240, 160, 20, 20, 200, 120, Color.BLUE);
        byte[] bytes = Files.readAllBytes(png.toPath());
        // The same PNG, decoded from its bytes with null options.
        assertPhoto(BitmapDecodeUtils.decodeByteArray(bytes, 0, bytes.length, null), 240, 160, 20, 20, 200, 120, Color.BLUE);
    }

    @Test
    public void regionOfAJpegDecodesWithItsSizeAndPixels() throws Exception {
        File jpg = EditorTestSupport.writePhoto("region.jpg", 400, 300, Color.GREEN);
        RegionDecoder rd = RegionDecoder.open(jpg.getPath(), false, QuramBitmapFactory.toDecodeOptions(null));
        assertTrue(rd.useInternal);
        assertEquals(400 + "x" + 300, rd.getWidth() + "x" + rd.getHeight());
        // The region (80, 60)-(280, 210) straddles the white quarter's corner at (100, 75).
        Bitmap region = BitmapDecodeUtils.decodeRegion(rd, new BitmapFactory.Options(), 80, 280, 60, 210);
        // The region is 200x150. (5, 5) maps to source pixel (85, 65), inside the white quarter,
        // and (150, 100) maps to (230, 160), which is green.
        assertPhoto(region, 200, 150, 5, 5, 150, 100, Color.GREEN);
        try {
            // A right edge of 401 is one pixel past the 400-pixel width.
            rd.decodeRegion(new Rect(300, 200, 401, 300), new BitmapFactory.Options());
            fail("a region past the image's edge");
        } catch (IllegalArgumentException expected) {
        }
        // The byte-array decoder below must produce the same region.
        rd.recycle();
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        NativeRegionDecoder nd = NativeRegionDecoder.newInstance(bytes, 0, bytes.length, false);
        assertPhoto(nd.decodeRegion(new Rect(80, 60, 280, 210), new BitmapFactory.Options()), 200, 150, 5, 5, 150, 100, Color.GREEN);
    }

    @Test
    public void aMissingFileFails() throws Exception {
        // This file is never created.
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath();
        assertNull(BitmapDecodeUtils.decodeFile(missing, new BitmapFactory.Options()));
        assertNull(RegionDecoder.open(missing, false, QuramBitmapFactory.toDecodeOptions(null)));
        assertNull(RegionDecoder.open(missing + ".png", false, QuramBitmapFactory.toDecodeOptions(null)));
        assertNull(RegionDecoder.openWithDecoder(missing, null, 0, false, QuramBitmapFactory.toDecodeOptions(null)));
        try {
            // Unlike the null-returning entry points above, this factory reports the missing file
            // with an IOException.
            NativeRegionDecoder.newInstance(missing, false);
            fail("no decoder for a missing file");
        } catch (IOException expected) {
        }
    }
}
