/*
 * Robolectric tests drive the multi-grid editor through save, share, set as, new, Up and Back,
 * checking the activities it starts, its dialogs and toasts, and the JPEG file and media store row
 * that saving writes. Before each test, open() clears two static flags, registers MediaRows as the
 * media store, and opens an editor. The helpers menu() and back() reset the dialog shadows and
 * idle the main looper, so the dialog they return belongs to that action. started() drains the
 * started intents, first waiting for the save toast when asked. Private editor and presenter
 * members are reached by reflection, so renaming them fails only at run time.
 */
package com.studio.collageeditor.multigrid;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.EditorTestSupport;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.hoa_code.activities.SavePhotoActivity;
import com.studio.collageeditor.multigrid.render.CollageEditPresenter;
import com.studio.collageeditor.util.CollageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.studio.collageeditor.EditorTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: save, share, set as, new, Up and Back in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveFlowTest {

    /** The device's media store as a targetSdk-27 app sees it: rows with _data are accepted. */
    public static class MediaRows extends ContentProvider {
        /**
         * Ids for inserted rows start at 1 and rise by one per insert, so each save gets a
         * distinct content Uri; the share test relies on the second save's Uri differing from the
         * first.
         */
        private long next = 1;

        @Override public boolean onCreate() { return true; }
        /**
         * No cursor is returned; the tests only look at inserts, which the shadow content resolver
         * records.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The first insert returns the given Uri with /1 appended, the next with /2, and so on.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, next++); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The editor under test; the loop in discardNewAndUpLeaveForANewCollage replaces it after each
     * action finishes it.
     */
    private MultiGridActivity editor;

    @Before
    public void open() throws Exception {
        // A fresh process: flags that other tests' pickers may leave set would block the shuffle edit.
        CollageEditPresenter.galleryOpened = false;
        CollageUtils.ready = false;
        // Registering under MediaStore.AUTHORITY sends the editor's inserts into MediaRows, which
        // is why savedUri has the content scheme.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        editor = EditorTestSupport.openEditor(3).get();
    }

    /**
     * Both shadows are reset before the click, so the returned dialog and any later toast come
     * from this item; idling runs the posted main-thread work, and null means the item showed no
     * dialog.
     */
    private AlertDialog menu(int id) {
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        shadowOf(editor).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog back() {
        ShadowAlertDialog.reset();
        // A down and an up are both sent, making one full press of the Back key.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The activities started so far, oldest first; with saving, once SaveTask is done (its toast). */
    private List<Intent> started(boolean saving) throws Exception {
        if (saving) {
            // Any toast ends the wait, so callers reset ShadowToast beforehand; otherwise a toast
            // left from an earlier step would end the wait too early.
            EditorTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
        }
        LinkedList<Intent> all = new LinkedList<Intent>();
        // Draining the shadow empties its list, so the next call to started sees only intents
        // started after this one.
        for (Intent next; (next = shadowOf(editor).getNextStartedActivity()) != null; ) {
            // Prepending reverses the order in which the shadow hands intents out, which gives the
            // oldest-first list.
            all.addFirst(next);
        }
        return all;
    }

    /** Dialog 8's Save: returns SavePhotoActivity's intent once the task is done. */
    private Intent saveInDialog(AlertDialog dialog) throws Exception {
        assertTrue(dialog.isShowing());
        assertEquals("Save changes?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ShadowToast.reset();
        // The positive button is Save; its task starts SavePhotoActivity and then shows the toast
        // that started(true) waits for.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<Intent> started = started(true);
        // A plain save starts exactly one activity, with no chooser alongside it.
        assertEquals(1, started.size());
        assertEquals(SavePhotoActivity.class.getName(), started.get(0).getComponent().getClassName());
        return started.get(0);
    }

    /** An edit: the shuffle button, then its 250 ms layout animation (Back waits it out). */
    private void edit() throws Exception {
        editor.findViewById(R.id.middle_button).performClick();
        // The grid view is read by reflection from the presenter held in the editor's editMode
        // field.
        final Object grid = field(presenter(), "gridView");
        EditorTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // isRunning is called reflectively, and the wait ends once the animation stops, so
                // a following Back or menu action is not held back by it.
                return !(Boolean) grid.getClass().getMethod("isRunning").invoke(grid);
            }
        });
    }

    private Object presenter() throws Exception {
        return field(editor, "editMode");
    }

    @Test
    public void saveWritesTheCollageAndShowsIt() throws Exception {
        Intent saved = saveInDialog(menu(R.id.menu_save));
        String path = saved.getStringExtra("EXTRAS_PATH_SAVED_PHOTO");
        File file = new File(path);
        assertTrue(CollageUtils.PHOTO_COLLAGE_DIR.endsWith("/Pictures/PhotoCollage"));
        assertEquals(new File(CollageUtils.PHOTO_COLLAGE_DIR), file.getParentFile());
        // The name must read as digits in the form yyyy-MM-dd, a space, HH.mm.ss with dots, then
        // .jpg.
        assertTrue(file.getName(), file.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker.
        assertTrue((jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The longest side of the largest photo (480x360), at the collage's ratio (1:1 at first).
        Object canvas = field(presenter(), "renderer");
        float ratio = (Float) canvas.getClass().getMethod("getCanvasProportionRatio").invoke(canvas);
        assertEquals(480, image.getWidth());
        // The height is the width times the canvas ratio, so a ratio of 1 gives 480x480 and a
        // ratio of 0.75 gives 480x360.
        assertEquals(Math.round(480 * ratio), image.getHeight());
        assertEquals("Image saved in Studio", ShadowToast.getTextOfLatestToast());
        // A media store row for the file; its content Uri is what share and set as send.
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(editor.getContentResolver()).getInsertStatements();
        // The last recorded insert is this save's row.
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        assertEquals(path, row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("content", ((Uri) field(presenter(), "savedUri")).getScheme());
        // SavePhotoActivity shows that file.
        SavePhotoActivity shown = Robolectric.buildActivity(SavePhotoActivity.class, saved).setup().get();
        // An intrinsic width of 480 shows that the activity decoded the saved 480-pixel-wide file.
        assertEquals(480, ((ImageView) shown.findViewById(R.id.iv_saved_photo)).getDrawable().getIntrinsicWidth());
    }

    /**
     * Checks that the intent is a chooser with the given title, then returns the wrapped intent it
     * would offer.
     */
    private static Intent chooser(Intent chooser, String title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAndSetAsSendTheSavedImage() throws Exception {
        // Unsaved work is saved first, then the chooser gets the media store's content Uri.
        menu(R.id.photoeditor_menu_share);
        // Sharing unsaved work starts two activities: SavePhotoActivity first, then the share
        // chooser.
        List<Intent> started = started(true);
        assertEquals(SavePhotoActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent send = chooser(started.get(1), "Share via");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri first = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", first.getScheme());
        // Saved and unchanged: set as goes straight to its chooser with the same image.
        menu(R.id.photoeditor_menu_setas);
        // Nothing is saved this time, so there is no toast to wait for.
        started = started(false);
        assertEquals(1, started.size());
        Intent attach = chooser(started.get(0), "Set as");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(first, attach.getData());
        // After a further edit, share saves again and sends the new image.
        edit();
        menu(R.id.photoeditor_menu_share);
        started = started(true);
        assertEquals(SavePhotoActivity.class.getName(), started.get(0).getComponent().getClassName());
        // The second save inserts a new row with the next id, so the shared Uri must differ from
        // the first one.
        assertFalse(first.equals(chooser(started.get(1), "Share via").getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void backAsksUntilTheWorkIsSavedAndUnchanged() throws Exception {
        // An open tool is closed first.
        Object toolbar = field(presenter(), "toolbar");
        // The view id is used as it stands; a tap on that view's centre should open the toolbar's
        // submenu.
        View tool = editor.findViewById(506462209);
        long now = SystemClock.uptimeMillis();
        tool.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tool.getWidth() / 2f, tool.getHeight() / 2f, 0));
        // The up event comes 50 ms after the down, at the same point, so the pair reads as a short
        // tap.
        tool.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, tool.getWidth() / 2f, tool.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Method open = toolbar.getClass().getMethod("isSubMenuShowing");
        assertEquals(true, open.invoke(toolbar));
        // With the submenu open, Back shows no dialog and only closes the submenu.
        assertNull(back());
        assertEquals(false, open.invoke(toolbar));
        // Unsaved: dialog 8; Save there.
        saveInDialog(back());
        // A further edit: asked again.
        edit();
        saveInDialog(back());
        // Saved and unchanged: Back leaves.
        assertNull(back());
        // Once the work is saved and unchanged, Back finishes the activity without asking.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void discardNewAndUpLeaveForANewCollage() throws Exception {
        // R.string.discard is only a marker inside this loop for pressing the save dialog's
        // negative button; the other two values are real menu item ids.
        for (int action : new int[]{R.string.discard, R.id.photoeditor_menu_new, android.R.id.home}) {
            if (action == R.string.discard) {
                menu(R.id.menu_save).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                menu(action);
            }
            // This extra idle runs any work posted by the button click before the started intents
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> started = started(false);
            assertEquals(1, started.size());
            assertEquals(PhotoRetouching.class.getName(), started.get(0).getComponent().getClassName());
            assertTrue(editor.isFinishing());
            // Each pass leaves the editor finishing, so a fresh editor is opened for the next
            // action.
            editor = EditorTestSupport.openEditor(2).get();
        }
    }
}
