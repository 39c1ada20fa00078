/*
 * Opens MultiGridActivity through EditorTestSupport and drives the collage editor as a user would:
 * touch events on tool buttons, strip buttons, seek bars, cells and the collage view, plus the
 * menu and activity results. open() caches the controller, activity and internal objects reached
 * by reflection (presenter, grid, cells, renderer), so it must run before the helpers that use
 * them. Results are read back from that internal state, or by drawing the edit view into a bitmap
 * and sampling pixels with a colour tolerance. The threading tests hold the editor's own locks to
 * pin the render and save threads at known points while the editor is torn down.
 */
package com.studio.collageeditor.multigrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.Toolbar;
import android.view.ViewConfiguration;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.util.CollageUtils;
import com.studio.collageeditor.multigrid.anim.AnimationView;
import com.studio.collageeditor.multigrid.render.CollageCanvasView;
import com.studio.collageeditor.multigrid.popup.ModifyPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import static com.studio.collageeditor.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The collage editor's jobs, driven through its tool bar, option strips, popups, cell gestures and menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiGridEditorTest {

    /**
     * TOOL, LAYOUT, BG and FRAME are bases of button ids: the i-th button of a group is base + i.
     * DOWN, UP and MOVE are the MotionEvent action values.
     */
    private static final int TOOL = 506462208, LAYOUT = 505413632, BG = 507510784, FRAME = 509607936, DOWN = 0, UP = 1, MOVE = 2;
    /**
     * ACTION_POINTER_DOWN and ACTION_POINTER_UP with pointer index 1 in the pointer-index bits, so
     * they report the second finger.
     */
    private static final int POINTER_2_DOWN = 0x105, POINTER_2_UP = 0x106;
    /**
     * Kept so that tests can drive the lifecycle (pause, stop, destroy, configuration change) of
     * the activity open() started.
     */
    private ActivityController<MultiGridActivity> controller;
    private MultiGridActivity a;
    private Object presenter;
    private GridRectList grid;
    private CellList cells;
    private CollageCanvasView renderer;
    /**
     * Shared by every event() call of a gesture: only DOWN sets it, so later MOVE and UP events
     * belong to the same gesture.
     */
    private long downTime;

    @Test
    public void opensWithPhotosInCellsAndToolBar() throws Exception {
        open(3);
        assertEquals(3, grid.size());
        for (int i = 0; i < 3; i++) {
            assertCell(COLORS[i], i);
        }
        for (int i = 0; i < 7; i++) {
            View tool = view(TOOL + i);
            // The loop only ends when the climb reaches main_button_layout; a tool placed anywhere
            // else climbs past the root and the test fails.
            while (tool != view(R.id.main_button_layout)) {
                tool = (View) tool.getParent();
            }
        }
        assertTrue(view(R.id.middle_button).isShown());
    }

    @Test
    public void permissionAskedThenGrantLoadsAndDenialExplains() throws Exception {
        prepareDevice(false);
        MultiGridActivity first = start(2);
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions[0]);
        CellList loaded = (CellList) field(first, "cellList");
        // While the permission is missing, nothing is loaded and the cell list stays empty.
        assertTrue(loaded.isEmpty());
        prepareDevice(true);
        // 0 is PERMISSION_GRANTED; granting before delivering it lets the load that follows read
        // the photos.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        // Waits for both cells and for the second cell's bitmap, since loading finishes off the
        // main thread.
        waitUntil(() -> loaded.size() == 2 && loaded.get(1).getBitmap() != null);

        prepareDevice(false);
        MultiGridActivity second = start(2);
        // -1 is PERMISSION_DENIED, which must bring up an explanation dialog; its negative button
        // closes the editor.
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void refusesFewerThanTwoPhotos() throws Exception {
        prepareDevice(true);
        MultiGridActivity single = start(1);
        // With one photo the editor closes at once and says why in a toast.
        assertTrue(single.isFinishing());
        assertEquals(single.getString(R.string.the_selected_files_are_not_supported_on_this_studio_select_other_files_and_try_again),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proportionChangesCanvasAndSwapsCasualfunTwins() throws Exception {
        open(2);
        tap(TOOL + 3);
        // BG + 17 shows background 16, which is casualfun_02 (background base + 15 + 1 in
        // ResourceIdsTest).
        tap(BG + 17);
        assertEquals(R.drawable.collage_bg_04_casualfun_02, renderer.getCollageBackGroundImgId());
        tap(TOOL);
        tap(508559361);
        // After this proportion button the canvas ratio is 16/9; the pixel 2 px in from the left
        // edge, at the first cell's middle height, is then black.
        assertEquals(16f / 9, renderer.getCanvasProportionRatio(), 0.01);
        assertEquals(Color.BLACK, canvas().getPixel(2, (int) grid.getCellRect(0).centerY()));
        // The 16:9 canvas swaps casualfun_02 for its 16_9 twin, and going back to 1:1 restores the
        // original.
        assertEquals(R.drawable.collage_bg_04_casualfun_16_9_02, renderer.getCollageBackGroundImgId());
        tap(508559360);
        assertEquals(1f, renderer.getCanvasProportionRatio(), 0.01);
        assertNotEquals(Color.BLACK, canvas().getPixel(2, (int) grid.getCellRect(0).centerY()));
        assertEquals(R.drawable.collage_bg_04_casualfun_02, renderer.getCollageBackGroundImgId());
    }

    @Test
    public void eachLayoutForTheCountWithPileLayoutsLast() throws Exception {
        open(4);
        tap(TOOL + 1);
        int[] piles = {R.drawable.collage_photo_frame_1to1_001_01, R.drawable.collage_photo_frame_1to1_002_01,
                R.drawable.collage_photo_frame_1to1_003_01, R.drawable.collage_photo_frame_1to1_004_01};
        Set<String> seen = new HashSet<String>();
        // Four photos have 15 layouts; indexes 11 to 14 are pile layouts, and piles[i - 11] is the
        // first frame drawable of that pile's family.
        for (int i = 0; i < 15; i++) {
            tap(LAYOUT + i);
            assertEquals(LAYOUT + i, grid.getSelectedIndex());
            assertEquals(4, grid.size());
            seen.add(grid.toString());
            assertEquals(i >= 11, field(presenter, "pileLayout"));
            // The pile's frame image must equal the drawable two ids after its family's first one;
            // ResourceIdsTest keeps those ids consecutive.
            assertTrue(i < 11 || decode(piles[i - 11] + 2).sameAs(renderer.getCollagePileFrameImg()));
            // One pile layout of each clip-shape family: each shape's middle shows its cell's photo.
            Bitmap shown = canvas();
            // Runs only for pile layouts; it samples the middle of each cell's clip shape and
            // expects that cell's photo colour.
            for (int c = 0; i >= 11 && c < 4; c++) {
                RectF shape = new RectF();
                ((List<Path>) field(renderer, "clipPaths")).get(c).computeBounds(shape, true);
                assertColor(COLORS[c], shown, shape.centerX(), shape.centerY());
            }
        }
        // No 16th layout button exists for four photos.
        assertNull(view(LAYOUT + 15));
        // Every layout button must give a different grid, as compared by the grid's string form.
        assertEquals(15, seen.size());
        tap(TOOL + 1);
        // With a pile layout chosen, the border tool is disabled and the middle button is hidden.
        assertFalse(view(TOOL + 2).isEnabled());
        assertFalse(view(R.id.middle_button).isShown());
        // A pile collage saves at its frame's full size.
        Bitmap saved = save(a);
        assertEquals(1000, saved.getWidth());
        assertEquals(1000, saved.getHeight());
    }

    @Test
    public void borderBarsSetSpacingAndRoundness() throws Exception {
        open(2);
        RectF before = grid.getCellRect(0);
        assertColor(COLORS[0], canvas(), before.left + 1, before.top + 1);
        tap(TOOL + 2);
        // Taps at x = 199 and x = 100 on the two seek bars must set spacing 30 and roundness 15.
        tap(R.id.seekbar_layout_collage_spacing_seekbar, 199);
        tap(R.id.seekbar_layout_collage_roundness_seekbar, 100);
        assertEquals(30, grid.getSpacingLevel());
        assertEquals(15, grid.getRoundnessLevel());
        RectF after = grid.getCellRect(0);
        assertTrue(after.left > before.left && after.width() < before.width());
        Bitmap shown = canvas();
        // With roundness set, the cell's top-left corner pixel matches the background pixel 2 px
        // left of the cell, so the corner has been cut away.
        assertEquals(shown.getPixel((int) after.left - 2, (int) after.centerY()), shown.getPixel((int) after.left + 1, (int) after.top + 1));
    }

    @Test
    public void backgroundColourPickerAndPictures() throws Exception {
        open(2);
        tap(TOOL + 3);
        tap(BG);
        for (int i = 0; i < 13; i++) {
            // 13 colour buttons must be on screen, although the id run in ResourceIdsTest has 14.
            assertTrue(view(R.id.collage_colorpicker_color_01 + i).isShown());
        }
        // The sample point lies 2 px left of the first cell, in the spacing, where only the
        // background shows.
        int x = (int) grid.getCellRect(0).left - 2, y = (int) grid.getCellRect(0).centerY(), before = canvas().getPixel(x, y);
        tap(R.id.collage_colorpicker_color_03);
        assertNotEquals(before, canvas().getPixel(x, y));
        assertEquals(renderer.getCollageBackGroundColor(), canvas().getPixel(x, y));
        for (int i = 1; i < 30; i++) {
            tap(BG + i);
            // 0x7f020188 equals 2130837896, the background base pinned in ResourceIdsTest, so
            // button BG + i must show background i - 1.
            assertTrue(decode(0x7f020188 + i - 1).sameAs(renderer.getCollageBackGroundImg()));
        }
        Rect bounds = (Rect) field(renderer, "canvasBounds");
        // The last picture is drawn as a tile: the pixel at (x, y) must match the 64 px picture at
        // the point's offset from the canvas bounds, taken modulo 64.
        assertEquals(decode(0x7f020188 + 28).getPixel((x - bounds.left) % 64, (y - bounds.top) % 64), canvas().getPixel(x, y));
    }

    @Test
    public void frameOverlaysItsAssetAndNoneRemovesIt() throws Exception {
        open(2);
        Bitmap plain = canvas();
        int x = (int) grid.getCellRect(0).left - 2, y = (int) grid.getCellRect(0).centerY();
        tap(TOOL + 4);
        for (int i = 1; i <= 25; i++) {
            tap(FRAME + i);
            // Frame button i must show the asset frame/ic_frames_NN.png with the same number, from
            // 01 through 25.
            Bitmap asset = BitmapFactory.decodeStream(a.getAssets().open(String.format("frame/ic_frames_%02d.png", i)));
            assertTrue(asset.sameAs(renderer.getCollageFrameImg()));
        }
        assertNotEquals(plain.getPixel(x, y), canvas().getPixel(x, y));
        // The first frame button removes the frame, and the sampled pixel returns to its value
        // before any frame was set.
        tap(FRAME);
        assertNull(renderer.getCollageFrameImg());
        assertEquals(plain.getPixel(x, y), canvas().getPixel(x, y));
    }

    @Test
    public void shufflePicksRegularLayoutsAndBackgrounds() throws Exception {
        open(3);
        Set<Object> layouts = new HashSet<Object>(), backgrounds = new HashSet<Object>();
        for (int i = 0; i < 5; i++) {
            tap(R.id.middle_button);
            awaitAnimation(a);
            // A shuffle must only pick from the first 10 layouts, never a pile layout, and must
            // keep the first photo in the first cell.
            assertTrue(grid.getSelectedIndex() < LAYOUT + 10);
            layouts.add(grid.getSelectedIndex());
            backgrounds.add(field(presenter, "backgroundStyle"));
            assertCell(COLORS[0], 0);
        }
        // Over five shuffles at least two different layouts and two different backgrounds must
        // come up.
        assertTrue(layouts.size() > 1 && backgrounds.size() > 1);
    }

    @Test
    public void tapSelectsCellWithOutlineAndPopup() throws Exception {
        open(2);
        tapCell(1);
        assertEquals(1, cells.getActiveIndex());
        assertTrue(((ModifyPopup) field(presenter, "modifyPopup")).isShowing());
        assertTrue(view(R.id.collage_modify_01_replace).isShown() && view(R.id.collage_modify_02_remove).isShown());
        RectF cell = grid.getCellRect(1);
        // The selected cell's left edge is drawn in the outline colour rgb(0, 174, 207).
        assertColor(Color.rgb(0, 174, 207), canvas(), cell.left, cell.centerY());
    }

    @Test
    public void dragPansAndPinchZoomsTheSelectedCell() throws Exception {
        open(2);
        tapCell(0);
        RectF cell = grid.getCellRect(0);
        float x = cell.centerX(), y = cell.centerY();
        Rect crop = new Rect(cells.get(0).getCropRect());
        touch(DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(MOVE, x + 8 * i, y);
        }
        touch(UP, x + 32, y);
        // Four 8 px moves drag 32 px to the right, and the crop rectangle moves the other way, 32
        // px to the left.
        crop.offset(-32, 0);
        assertEquals(crop, cells.get(0).getCropRect());
        assertColor(Color.WHITE, canvas(), cell.left + 2, cell.top + 2);

        // A slow drag, in steps under the move threshold, adds up too.
        touch(DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(MOVE, x - 3 * i, y);
        }
        touch(UP, x - 30, y);
        // Ten 3 px moves give 30 px in total, so the crop moves back 30 px to the right.
        crop.offset(30, 0);
        assertEquals(crop, cells.get(0).getCropRect());

        touch(DOWN, x - 10, y);
        // The fingers start 20 px apart and end 80 px apart, four times the span, and the zoom
        // must end above 2.
        touch(POINTER_2_DOWN, x - 10, y, x + 10, y);
        for (int i = 1; i <= 5; i++) {
            touch(MOVE, x - 10 - 6 * i, y, x + 10 + 6 * i, y);
        }
        touch(POINTER_2_UP, x - 40, y, x + 40, y);
        touch(UP, x - 40, y);
        assertTrue(cells.get(0).getZoomScale() > 2);
        assertColor(COLORS[0], canvas(), cell.left + 2, cell.top + 2);
    }

    @Test
    public void shuffleGridStoppedMidFrameOrLosingItsSurfaceEndsCleanly() throws Exception {
        open(3);
        final AnimationView gridView = (AnimationView) field(presenter, "gridView");
        // The editor is left (release stops the grid) while the render thread waits to draw the items.
        final List<Throwable> thrown = new ArrayList<Throwable>();
        final Thread render;
        // Holding the grid view's lock keeps its render thread blocked at that lock; stop() is
        // called while it waits, and the thread must then end without an uncaught exception.
        synchronized (field(gridView, "lock")) {
            view(R.id.middle_button).performClick();
            render = (Thread) field(gridView, "renderThread");
            render.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
            waitUntil(() -> render.getState() == Thread.State.BLOCKED);
            gridView.stop();
        }
        // Join waits at most 5 s, so a render thread that never ends shows up in the assertions
        // and does not hang the run.
        render.join(5000);
        assertTrue(thrown.toString(), thrown.isEmpty());

        // Home during a shuffle: the window's surface goes while a frame waits to be posted.
        view(R.id.middle_button).performClick();
        // Waits until the shuffle animation is over, so that only frame posting is left when the
        // surface goes away.
        waitUntil(() -> (Boolean) field(field(gridView, "animation"), "ended"));
        Thread second = (Thread) field(gridView, "renderThread");
        holdFrameUntilAwaited(gridView, () -> null);
        for (SurfaceHolder.Callback callback : shadowOf(gridView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(gridView.getHolder());
        }
        // The thread must be dead once the surfaceDestroyed callbacks return, so those callbacks
        // wait for it.
        assertFalse(second.isAlive());
        idle();
        for (int i = 0; i < 3; i++) {
            assertCell(COLORS[i], i);
        }

        // The editor closes during a shuffle: the grid's frames are awaited before the editor is torn down.
        view(R.id.middle_button).performClick();
        Thread third = (Thread) field(gridView, "renderThread");
        AtomicReference<Object> rendererWhileAwaited = holdFrameUntilAwaited(gridView, () -> field(presenter, "renderer"));
        controller.pause().stop().destroy();
        assertFalse(third.isAlive());
        // The renderer was still set while the UI thread waited for the render thread, so the wait
        // came before that part of the teardown.
        assertNotNull(rendererWhileAwaited.get());
    }

    /**
     * Holds the grid's next frame until the UI thread waits for the render thread (2 s at most),
     * and keeps what whenAwaited reads at that moment.
     */
    private static AtomicReference<Object> holdFrameUntilAwaited(final AnimationView gridView, final Callable<Object> whenAwaited) throws InterruptedException {
        // A helper thread takes the holder's monitor and signals the latch; the caller returns
        // only once the monitor is held. The helper then polls every 20 ms, up to 100 times (2 s),
        // for the UI thread to be WAITING inside Thread.join, runs whenAwaited, stores the value
        // and releases the monitor. If the wait never comes, whenAwaited still runs after 2 s.
        final Thread ui = Thread.currentThread();
        final CountDownLatch held = new CountDownLatch(1);
        final AtomicReference<Object> seen = new AtomicReference<Object>();
        new Thread(() -> {
            synchronized (gridView.getHolder()) {
                held.countDown();
                for (int i = 0; i < 100 && !(ui.getState() == Thread.State.WAITING && Arrays.toString(ui.getStackTrace()).contains("Thread.join")); i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                try {
                    seen.set(whenAwaited.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        held.await();
        return seen;
    }

    @Test
    public void editorClosedWhileSavingEndsTheSaveWithoutACrash() throws Exception {
        open(2);
        final AsyncTask<?, ?, ?> save;
        // Holding the presenter's state lock lets the save start but not progress; the wait finds
        // a thread blocked with saveCollageImage in its stack, and the editor is destroyed while
        // that thread still waits.
        synchronized (field(presenter, "stateLock")) {
            ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
            idle();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            save = (AsyncTask<?, ?, ?>) field(presenter, "saveTask");
            // The save's worker waits for the lock; then the editor closes.
            waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.toString(e.getValue()).contains("saveCollageImage")));
            controller.pause().stop().destroy();
        }
        waitUntil(() -> save.getStatus() == AsyncTask.Status.FINISHED);
        // An exception in the background work marks the task cancelled.
        assertFalse(save.isCancelled());
    }

    @Test
    public void longPressAndDragSwapsCells() throws Exception {
        open(2);
        Bitmap first = cells.get(0).getBitmap(), second = cells.get(1).getBitmap();
        tapCell(0);
        RectF from = grid.getCellRect(0), to = grid.getCellRect(1);
        touch(DOWN, from.centerX(), from.centerY());
        // Idling past the long-press timeout before moving turns the drag into a swap and not a
        // pan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(MOVE, (from.centerX() + to.centerX()) / 2, from.centerY());
        touch(MOVE, to.centerX(), to.centerY());
        touch(UP, to.centerX(), to.centerY());
        awaitAnimation(a);
        // The swap moves the cells' Bitmap objects themselves, checked by identity.
        assertSame(second, cells.get(0).getBitmap());
        assertSame(first, cells.get(1).getBitmap());
        assertCell(COLORS[1], 0);
    }

    @Test
    public void removeDropsTheSelectedPhotoButKeepsTwo() throws Exception {
        open(3);
        tapCell(1);
        tap(R.id.collage_modify_02_remove);
        assertEquals(2, grid.size());
        assertCell(COLORS[0], 0);
        // After the middle cell is removed, the third photo moves into slot 1.
        assertCell(COLORS[2], 1);
        tapCell(0);
        tap(R.id.collage_modify_02_remove);
        // Removing again at two photos is refused: two cells stay and the toast states the minimum
        // of 2.
        assertEquals(2, cells.size());
        assertEquals(a.getString(R.string.collages_must_contain_at_least_pd_images, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replacePutsThePickedPhotoIntoTheCell() throws Exception {
        open(2);
        tapCell(0);
        tap(R.id.collage_modify_01_replace);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("ACTION_PICK", pick.getAction());
        pickResult(pick, Color.MAGENTA);
        // The picked photo is 100 px wide, so the cell has taken it once its image width is 100;
        // waiting also for CollageUtils.ready to drop makes sure loading is done before drawing.
        waitUntil(() -> cells.get(0).getImageWidth() == 100 && !CollageUtils.ready);
        idle();
        assertCell(Color.MAGENTA, 0);
        assertCell(COLORS[1], 1);
    }

    @Test
    public void addPhotosFillsTheFreeSlotsThenHidesTheItem() throws Exception {
        open(4);
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.photoeditor_menu_gallery).isVisible());
        shadowOf(a).clickMenuItem(R.id.photoeditor_menu_gallery);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("ACTION_MULTIPLE_PICK", pick.getAction());
        // With 4 photos only 2 more may be picked, so the cap is 6.
        assertEquals(2, pick.getIntExtra("pick-max-item", 0));
        pickResult(pick, Color.MAGENTA, Color.BLACK);
        waitUntil(() -> grid.size() == 6 && cells.get(5).getBitmap() != null);
        idle();
        assertCell(Color.MAGENTA, 4);
        // At 6 photos the add-photos menu item is hidden.
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.photoeditor_menu_gallery).isVisible());
    }

    @Test
    public void turningRebuildsCollageToolsAndMenu() throws Exception {
        open(2);
        // Switching to landscape and passing the new configuration to the controller rebuilds the
        // editor; photos, cell selection and tools must keep working afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(a.getResources().getConfiguration());
        idle();
        assertTrue(view(R.id.editview).getWidth() > view(R.id.editview).getHeight());
        assertTrue(((View) field(presenter, "editorLayout")).isAttachedToWindow());
        assertCell(COLORS[0], 0);
        assertCell(COLORS[1], 1);
        assertTrue(view(R.id.middle_button).isShown());
        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertNotNull(toolbar.getMenu().findItem(R.id.photoeditor_menu_gallery));
        tapCell(1);
        assertEquals(1, cells.getActiveIndex());
        tap(TOOL + 1);
        tap(LAYOUT + 1);
        assertEquals(LAYOUT + 1, grid.getSelectedIndex());
    }

    /** A provider like a file share's: rows carry a display name but no "_data" path. */
    public static class NoPathPhotos extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows carry only a display name, taken from the URI's last path segment.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the URI's path as a local file, read only, so a URI that keeps a real file's
            // path can be read through this provider.
            return android.os.ParcelFileDescriptor.open(new java.io.File(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sharedPhotoWithoutAPathLoadsBehindTheProgressDialog() throws Exception {
        prepareDevice(true);
        Robolectric.setupContentProvider(NoPathPhotos.class, "com.example.share");
        ArrayList<Uri> uris = photos(2);
        // Only the first photo is rewritten to the path-less provider, keeping its file path, so
        // one cell loads through openFile and the other by path.
        uris.set(0, Uri.parse("content://com.example.share" + uris.get(0).getPath()));
        MultiGridActivity editor = Robolectric.buildActivity(MultiGridActivity.class, editorIntent(uris)).setup().get();
        CellList loaded = (CellList) field(editor, "cellList");
        waitUntil(() -> loaded.size() == 2 && loaded.get(0).getBitmap() != null && loaded.get(1).getBitmap() != null);
        idle();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getShownDialogs().get(0);
        // The first dialog shown is a progress dialog with the processing message, and it is gone
        // once both cells have bitmaps.
        assertEquals(editor.getString(R.string.processing), shadowOf((android.app.ProgressDialog) progress).getMessage().toString());
        assertFalse(progress.isShowing());
        // No EXIF rotation can be read for the path-less URI, and -1 is returned.
        assertEquals(-1, com.studio.collageeditor.hoa_code.util.CollageUtils.getExifRotationFromUri(editor.getContentResolver(), uris.get(0)));
    }

    @Test
    public void cellResizesFromItsCornerAndItsEditorOutlivesRelease() throws Exception {
        ImageCropper cropper = new ImageCropper(RuntimeEnvironment.getApplication());
        cropper.setPhotoItem(new com.studio.collageeditor.PhotoRetouching.PhotoItem());
        cropper.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        com.studio.collageeditor.loader.CollageEditor editor = new com.studio.collageeditor.loader.CollageEditor();
        com.studio.collageeditor.multigrid.cell.CellItem cell = new com.studio.collageeditor.multigrid.cell.CellItem(RuntimeEnvironment.getApplication(), editor, cropper, false);
        RectF shown = new RectF(0, 0, 200, 100);
        // Bounds of 200x100 centred at (100, 50), with the corners listed clockwise from the top
        // left.
        cell.setBounds(shown, new PointF(100, 50), new PointF(0, 0), new PointF(200, 0), new PointF(200, 100), new PointF(0, 100), 0);
        cell.beginTouch(0, 0, shown);
        cell.dragHandle(-10, -5);
        // Dragging the top-left corner by (-10, -5) grows the rectangle on both sides about its
        // centre, from (0, 0, 200, 100) to (-10, -5, 210, 105).
        assertEquals(new RectF(-10, -5, 210, 105), shown);
        editor.reset();
        // After reset the editor's matrix is the identity, so it stays usable after the cell
        // releases it.
        assertTrue(editor.getCurrentMatrix().isIdentity());
    }

    @Test
    @Config(qualifiers = "w800dp-h1200dp")
    public void toolsSpreadEvenlyAndAStripOpensAboveItsTool() throws Exception {
        open(2);
        int gap = view(TOOL + 2).getLeft() - view(TOOL + 1).getRight();
        assertTrue(gap > 0);
        for (int i = 0; i < 6; i++) {
            // All seven tools must have the same positive gap between neighbours.
            assertEquals(gap, view(TOOL + i + 1).getLeft() - view(TOOL + i).getRight());
        }
        tap(TOOL + 1);
        // The strip's left margin lines up with the left edge of the tool that opened it.
        assertEquals(view(TOOL + 1).getLeft(), ((ViewGroup.MarginLayoutParams) view(R.id.sub_button_layout).getLayoutParams()).leftMargin);
    }

    @Test
    public void closingTheEditorDetachesTheGridAndReleasesTheEditView() throws Exception {
        open(2);
        AnimationView gridView = (AnimationView) field(presenter, "gridView");
        View editView = view(R.id.editview);
        controller.pause().stop().destroy();
        assertNull(gridView.getParent());
        // After destroy the grid view has no parent, and the edit view's context field is null.
        assertNull(field(editView, "context"));
    }

    private void open(int photos) throws Exception {
        controller = openEditor(photos);
        a = controller.get();
        // Idling before the fields are read lets the loading work posted during setup run.
        idle();
        presenter = field(a, "editMode");
        grid = (GridRectList) field(a, "layoutList");
        cells = (CellList) field(a, "cellList");
        renderer = (CollageCanvasView) field(presenter, "renderer");
    }

    private static MultiGridActivity start(int photos) throws Exception {
        return Robolectric.buildActivity(MultiGridActivity.class, editorIntent(photos(photos))).setup().get();
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private static void idle() {
        // Advances the main looper's clock by one second, so delayed posts run as well as queued
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int id) {
        tap(id, 2);
    }

    /** A finger's tap on a view, as GroupTouchListener, the click listeners and the seek bars see it. */
    private void tap(int id, float x) {
        // The tap lands at (x, 2) in the view's own coordinates; for a seek bar, x picks the
        // level.
        view(id).dispatchTouchEvent(event(DOWN, x, 2));
        view(id).dispatchTouchEvent(event(UP, x, 2));
        idle();
    }

    /** An event on the collage view. */
    private void touch(int action, float... xy) {
        view(R.id.editview).dispatchTouchEvent(event(action, xy));
    }

    private void tapCell(int index) {
        touch(DOWN, grid.getCellRect(index).centerX(), grid.getCellRect(index).centerY());
        touch(UP, grid.getCellRect(index).centerX(), grid.getCellRect(index).centerY());
        idle();
    }

    /** One event with a pointer per (x, y) pair; DOWN starts a new gesture. */
    private MotionEvent event(int action, float... xy) {
        // Builds one pointer for each (x, y) pair with ids 0, 1 and so on; an odd trailing value
        // is ignored.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        downTime = action == DOWN ? SystemClock.uptimeMillis() : downTime;
        // Pointer count, meta state, button state, precisions 1, device, edge flags, source and
        // flags are passed explicitly; all but the precisions are 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The gallery's answer: photos of the given colours, as selectedItems / selectedCount. */
    private void pickResult(Intent pick, int... colors) throws Exception {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < colors.length; i++) {
            // Each picked photo is a 100x80 PNG in its colour, returned as file URIs in the order
            // the colours were given.
            uris.add(Uri.fromFile(writePhoto("picked" + i + ".png", 100, 80, colors[i])));
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", uris).putExtra("selectedCount", uris.size()));
    }

    private Bitmap canvas() {
        // Draws the edit view at its current size into a fresh bitmap, so a sample shows what is
        // on screen now.
        Bitmap bitmap = Bitmap.createBitmap(view(R.id.editview).getWidth(), view(R.id.editview).getHeight(), Bitmap.Config.ARGB_8888);
        view(R.id.editview).draw(new Canvas(bitmap));
        return bitmap;
    }

    private Bitmap decode(int id) {
        return BitmapFactory.decodeResource(a.getResources(), id);
    }

    private void assertCell(int expected, int index) {
        assertColor(expected, canvas(), grid.getCellRect(index).centerX(), grid.getCellRect(index).centerY());
    }

    private static void assertColor(int expected, Bitmap bitmap, float x, float y) {
        // Sums the absolute differences of the blue, green and red bytes and ignores alpha. For
        // example, expected 0xFFFF0000 against 0xFFF00505 gives 15 + 5 + 5 = 25, which passes the
        // limit of 48.
        int actual = bitmap.getPixel((int) x, (int) y), diff = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            diff += Math.abs((expected >> shift & 255) - (actual >> shift & 255));
        }
        assertTrue(Integer.toHexString(actual) + " at " + x + "," + y, diff < 48);
    }
}
