/*
 * Binds one PhotoRetouching.PhotoItem to a PhotoCellView twice and reads back the bitmap held by
 * the cell's first child ImageView. The first bind has only a full 40x30 red bitmap; the second
 * adds a 20x20 green thumbnail to the same item. The helper shown idles the main looper before
 * every read, so work the cell posts while binding has run by then.
 */
package com.studio.collageeditor.Gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.studio.collageeditor.PhotoRetouching;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A photo cell shows the photo it is bound to, from its thumbnail or, without one, from the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCellViewTest {

    @Test
    public void bindShowsThePhotoWithOrWithoutThumbnail() {
        PhotoCellView cell = new PhotoCellView(Robolectric.buildActivity(Activity.class).setup().get());
        PhotoRetouching.PhotoItem item = new PhotoRetouching.PhotoItem();
        item.path = "/sdcard/DCIM/photo.jpg";
        item.bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        item.bitmap.eraseColor(Color.RED);
        cell.bindImage(item, 0);
        assertEquals(Color.RED, shown(cell).getPixel(20, 15));
        // A width of 40 ties the shown bitmap to the 40x30 photo and not to a resized one.
        assertEquals(40, shown(cell).getWidth());

        // Adding a thumbnail to the same item must win on the next bind: green at (10, 10) can
        // only come from the 20x20 thumbnail, since the photo is red.
        item.thumbnail = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        item.thumbnail.eraseColor(Color.GREEN);
        cell.bindImage(item, 0);
        assertEquals(Color.GREEN, shown(cell).getPixel(10, 10));
    }

    private static Bitmap shown(PhotoCellView cell) {
        shadowOf(Looper.getMainLooper()).idle();
        // Expects the cell's first child to be an ImageView holding a BitmapDrawable; another
        // child order or drawable type ends in a ClassCastException.
        return ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap();
    }
}
