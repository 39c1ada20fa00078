/*
 * Registers a fake image provider under the MediaStore authority, then drives the two photo
 * galleries (CustomGalleryActivity and GalleryActivity) and the PhotoRetouching start screen
 * through taps and the Done button. Each test first calls media() to write the photos and register
 * the provider, then open() to start a gallery and wait until its list shows the expected number
 * of cells. tap() clicks cells by list position and idles the main looper after each one. Picks
 * are then checked as the selectedItems and selectedCount extras of a result or editor intent.
 */
package com.studio.collageeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.hoa_code.activities.GalleryActivity;
import com.studio.collageeditor.hoa_code.adapters.GalleryAdapter;
import com.studio.collageeditor.hoa_code.media.Photo;
import com.studio.collageeditor.hoa_code.util.AppConstants;
import com.studio.collageeditor.multigrid.MultiGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: Create new, the two galleries and the hand-off to the editor, over a MediaStore the test registers. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {

    /** The device's MediaStore: image rows (_id from 1, _data) over PNGs the test writes; reading needs the storage permission. */
    public static class Media extends ContentProvider {
        /**
         * Row id i + 1 always maps to files.get(i), so files added after a gallery has loaded get
         * higher ids without changing the existing ones.
         */
        final List<File> files = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Throwing here, not returning an empty cursor, is what makes a gallery without the
            // permission show its empty state until the permission result comes in.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading " + uri);
            }
            // Only the external images table is served; a query on any other URI fails the test
            // from inside the provider.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                // Ids ascend only when the sort string is exactly "_id"; any other sort lists
                // newest first. With 3 files and another sort, rows come out as ids 3, 2, 1, so
                // list position 0 holds id 3 and position 2 holds id 1.
                int id = MediaStore.Images.Media._ID.equals(sort) ? i + 1 : files.size() - i;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    // Each column that is not _ID gets the file path of the row's id, so any
                    // projection works as long as _ID and the path column are the only ones asked
                    // for.
                    row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? id : files.get(id - 1).getPath();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes count PNGs of 64x48 and cycles their colours through the six COLORS, so photo i has
     * colour COLORS[i % 6].
     */
    private static Media media(int count, boolean granted) throws Exception {
        EditorTestSupport.prepareDevice(granted);
        // Registering under MediaStore.AUTHORITY routes the app's queries on EXTERNAL_CONTENT_URI
        // to this provider.
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        for (int i = 0; i < count; i++) {
            media.files.add(EditorTestSupport.writePhoto("media" + i + ".png", 64, 48, EditorTestSupport.COLORS[i % 6]));
        }
        return media;
    }

    private static Uri uri(int id) {
        // Builds the URI a gallery must return for a row id; it is the external images content URI
        // followed by "/" and the id.
        return Uri.parse("content://media/external/images/media/" + id);
    }

    /**
     * Loading may run off the main thread, so this polls until the list has exactly shown children
     * and the empty-state view is VISIBLE for zero photos or GONE otherwise.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent, final int shown) throws Exception {
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        EditorTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getChildCount() == shown
                        && activity.findViewById(R.id.iv_no_media).getVisibility() == (shown == 0 ? View.VISIBLE : View.GONE);
            }
        });
        return activity;
    }

    private static ViewGroup list(Activity activity) {
        // GalleryActivity lists photos in rv_gallery; the other gallery uses the grid gallery
        // view.
        return (ViewGroup) activity.findViewById(activity instanceof GalleryActivity ? R.id.rv_gallery : R.id.gridGallery);
    }

    /** A tap on a cell of either gallery, then the main looper runs. */
    private static void tap(Activity activity, int... positions) throws Exception {
        for (int position : positions) {
            View cell = list(activity).getChildAt(position);
            if (activity instanceof GalleryActivity) {
                // Cells of GalleryActivity react to clicks on their photo view, while the grid
                // gallery reacts to item clicks on the GridView, so each needs its own kind of
                // tap.
                cell.findViewById(R.id.iv_photo).performClick();
            } else {
                ((GridView) list(activity)).performItemClick(cell, position, position);
            }
            // Idling after each tap lets the selection count and toasts update before the next tap
            // or assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity the manifest picks for an implicit intent. */
    private static String resolve(Intent intent) {
        // MATCH_DEFAULT_ONLY only resolves activities whose manifest filter includes the default
        // category, as implicit starts need.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
    }

    private static Intent pick(String action, int min, int max) {
        return new Intent(action).putExtra(CustomGalleryActivity.PICK_MIN_ITEM_EXTRA, min).putExtra(CustomGalleryActivity.PICK_MAX_ITEM_EXTRA, max);
    }

    /**
     * ArrayList equality checks order too, so the expected ids must be given in the order the
     * gallery returns them.
     */
    private static void assertPicked(Intent result, int... ids) {
        ArrayList<Uri> expected = new ArrayList<Uri>();
        for (int id : ids) {
            expected.add(uri(id));
        }
        assertEquals(expected, result.getParcelableArrayListExtra("selectedItems"));
        assertEquals(ids.length, result.getIntExtra("selectedCount", 0));
    }

    @Test
    public void createNewPicksThroughTheGalleryAndHandsOnToTheEditor() throws Exception {
        media(3, true);
        Application app = RuntimeEnvironment.getApplication();
        PhotoRetouching start = Robolectric.buildActivity(PhotoRetouching.class, new Intent(app, PhotoRetouching.class)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
        // The start screen must ask for a multi pick of 2 to 6 photos under request code 99, and
        // the manifest must route that action to CustomGalleryActivity.
        assertEquals(99, asked.requestCode);
        assertEquals(CustomGalleryActivity.ACTION_MULTIPLE_PICK, asked.intent.getAction());
        assertEquals(2, asked.intent.getIntExtra(CustomGalleryActivity.PICK_MIN_ITEM_EXTRA, 0));
        assertEquals(6, asked.intent.getIntExtra(CustomGalleryActivity.PICK_MAX_ITEM_EXTRA, 0));
        assertEquals(CustomGalleryActivity.class.getName(), resolve(asked.intent));

        // Copying the request makes the gallery start with the same action and limits the start
        // screen asked for.
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class, new Intent(asked.intent), 3);
        tap(gallery, 0, 2);
        gallery.findViewById(R.id.bt_select_done).performClick();
        // Feeding the gallery's result code and intent back to the start screen is what makes it
        // start the editor.
        shadowOf(start).receiveResult(asked.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(MultiGridActivity.class.getName(), editor.getComponent().getClassName());
        // List positions 0 and 2 hold ids 3 and 1, because the gallery lists newest first.
        assertPicked(editor, 3, 1);
        assertTrue(start.isFinishing());

        PhotoRetouching cancelled = Robolectric.buildActivity(PhotoRetouching.class).setup().get();
        // Clears the app-wide record of started activities, so the gallery request this second
        // screen made during setup does not count, and assertNull only sees what the cancelled
        // result starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(cancelled).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void multiPickListsNewestFirstMarksCountsAndReturnsTheMarked() throws Exception {
        media(3, true);
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class, pick(CustomGalleryActivity.ACTION_MULTIPLE_PICK, 2, 6), 3);
        // The counter reads "marked/maximum", with the maximum coming from the pick-max extra.
        assertEquals("0/6 selected", text(gallery, R.id.tv_num_of_selected));
        tap(gallery, 1);
        assertTrue(list(gallery).getChildAt(1).findViewById(R.id.imgQueueMultiSelected).isSelected());
        assertEquals("1/6 selected", text(gallery, R.id.tv_num_of_selected));
        // A second tap on the same cell unmarks it and lowers the count again.
        tap(gallery, 1);
        assertFalse(list(gallery).getChildAt(1).findViewById(R.id.imgQueueMultiSelected).isSelected());
        assertEquals("0/6 selected", text(gallery, R.id.tv_num_of_selected));
        tap(gallery, 2, 0, 1);
        assertEquals("3/6 selected", text(gallery, R.id.tv_num_of_selected));
        gallery.findViewById(R.id.bt_select_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Taps at positions 2, 0, 1 mark ids 1, 3, 2, yet the result holds 3, 2, 1: the marked
        // photos come back in list order, not in tap order.
        assertPicked(shadowOf(gallery).getResultIntent(), 3, 2, 1);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void singlePickReturnsTheTappedPhoto() throws Exception {
        media(3, true);
        Intent single = new Intent(CustomGalleryActivity.ACTION_PICK);
        assertEquals(CustomGalleryActivity.class.getName(), resolve(single));
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class, single, 3);
        assertEquals("Select photo", gallery.getSupportActionBar().getTitle());
        // A single pick has no Done button; the tap itself returns the photo, so position 1
        // returns id 2.
        assertEquals(View.GONE, gallery.findViewById(R.id.bt_select_done).getVisibility());
        tap(gallery, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertPicked(shadowOf(gallery).getResultIntent(), 2);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void bothGalleriesRefuseTooFewAndTooMany() throws Exception {
        media(7, true);
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class, pick(CustomGalleryActivity.ACTION_MULTIPLE_PICK, 2, 3), 7);
        tap(gallery, 0);
        gallery.findViewById(R.id.bt_select_done).performClick();
        // One mark with a minimum of 2 makes Done show the range toast and keeps the gallery open.
        assertEquals("Select from 2 ~ 3 items", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
        tap(gallery, 1, 2);
        // Resetting the toasts makes sure the next assertion sees the toast from the fourth tap
        // and not an older one.
        ShadowToast.reset();
        tap(gallery, 3);
        assertEquals("Select from 2 ~ 3 items", ShadowToast.getTextOfLatestToast());
        // The tap beyond the maximum of 3 leaves that cell unmarked and the count at 3/3.
        assertFalse(list(gallery).getChildAt(3).findViewById(R.id.imgQueueMultiSelected).isSelected());
        assertEquals("3/3 selected", text(gallery, R.id.tv_num_of_selected));

        ShadowToast.reset();
        // Started by CREATE_NEW_ACTION with no limit extras, the second gallery uses 2 to 6, as
        // its toast and counter show.
        GalleryActivity second = open(GalleryActivity.class, new Intent(AppConstants.CREATE_NEW_ACTION), 7);
        tap(second, 0);
        second.findViewById(R.id.bt_select_done).performClick();
        assertEquals("Select from 2 ~ 6 items", ShadowToast.getTextOfLatestToast());
        tap(second, 1, 2, 3, 4, 5);
        ShadowToast.reset();
        tap(second, 6);
        assertEquals("Select from 2 ~ 6 items", ShadowToast.getTextOfLatestToast());
        assertEquals("6/6 selected", text(second, R.id.tv_num_of_selected));
        // No editor starts while the marks are outside the limits.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void galleriesAskForThePermissionAndListOnceGranted() throws Exception {
        media(2, false);
        for (Class<? extends Activity> type : Arrays.asList(CustomGalleryActivity.class, GalleryActivity.class)) {
            // Opening with shown 0 waits for the empty state, which shows while the provider
            // denies the query.
            Activity gallery = open(type, pick(type == GalleryActivity.class ? AppConstants.CREATE_NEW_ACTION : CustomGalleryActivity.ACTION_MULTIPLE_PICK, 2, 6), 0);
            ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
            // Each gallery asks for exactly one permission, the write permission.
            assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
            assertEquals(View.VISIBLE, gallery.findViewById(R.id.iv_no_media).getVisibility());
            // Granting before the result is delivered lets the provider's permission check pass
            // when the gallery queries again.
            EditorTestSupport.prepareDevice(true);
            gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list(gallery).getChildCount());
            assertEquals(View.GONE, gallery.findViewById(R.id.iv_no_media).getVisibility());
            // Revoking again before the next pass makes the second gallery also start without
            // access.
            EditorTestSupport.prepareDevice(false);
        }
    }

    @Test
    public void secondGalleryHandsTheMarkedPhotosToTheEditor() throws Exception {
        media(3, true);
        // All three actions must resolve to GalleryActivity through the manifest.
        for (String action : new String[]{AppConstants.CREATE_NEW_ACTION, AppConstants.ADD_PHOTO_ACTION, AppConstants.REPLACE_PHOTO_ACTION}) {
            assertEquals(GalleryActivity.class.getName(), resolve(new Intent(action)));
        }
        GalleryActivity gallery = open(GalleryActivity.class, new Intent(AppConstants.CREATE_NEW_ACTION), 3);
        tap(gallery, 2, 0);
        assertEquals("2/6 selected", text(gallery, R.id.tv_num_of_selected));
        gallery.findViewById(R.id.bt_select_done).performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MultiGridActivity.class.getName(), editor.getComponent().getClassName());
        // Positions 2 and 0 mark ids 1 and 3, but the editor gets them in list order, 3 then 1.
        assertPicked(editor, 3, 1);
    }

    @Test
    public void secondGalleryReplaceHandsOnTheTappedPhoto() throws Exception {
        media(3, true);
        GalleryActivity gallery = open(GalleryActivity.class, new Intent(AppConstants.REPLACE_PHOTO_ACTION), 3);
        // Replacing takes a single photo, so Done is hidden and the tap hands off at once.
        assertEquals(View.GONE, gallery.findViewById(R.id.bt_select_done).getVisibility());
        tap(gallery, 1);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MultiGridActivity.class.getName(), editor.getComponent().getClassName());
        assertPicked(editor, 2);
    }

    @Test
    public void secondGalleryKeepsTheAskedLimitsAndPicksTheShownPhoto() throws Exception {
        Media media = media(4, true);
        // Limit extras passed with ADD_PHOTO_ACTION override the default 2 to 6, so the counter
        // shows a maximum of 3.
        GalleryActivity gallery = open(GalleryActivity.class, pick(AppConstants.ADD_PHOTO_ACTION, 2, 3), 4);
        assertEquals("0/3 selected", text(gallery, R.id.tv_num_of_selected));
        tap(gallery, 0, 1, 2);
        ShadowToast.reset();
        tap(gallery, 3);
        assertEquals("Select from 2 ~ 3 items", ShadowToast.getTextOfLatestToast());
        assertEquals("3/3 selected", text(gallery, R.id.tv_num_of_selected));

        GalleryActivity replace = open(GalleryActivity.class, new Intent(AppConstants.REPLACE_PHOTO_ACTION), 4);
        // A photo added after the list loaded is not in the shown rows. Position 1 must still give
        // id 3, the row the user sees, and not id 4, which a fresh query would now put at that
        // position.
        media.files.add(EditorTestSupport.writePhoto("new.png", 64, 48, EditorTestSupport.COLORS[4]));
        tap(replace, 1);
        assertPicked(shadowOf(replace).getNextStartedActivity(), 3);

        ArrayList<Photo> shown = new ArrayList<Photo>(Arrays.asList(new Photo(1, "a", false), new Photo(2, "b", false)));
        GalleryAdapter adapter = new GalleryAdapter(gallery, shown);
        // The same list object the adapter was built with is shortened and passed back, and the
        // item count must follow it down to 1.
        shown.remove(0);
        adapter.setPhotos(shown);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void pickerLeavesNoThreadBehind() throws Exception {
        media(2, true);
        open(CustomGalleryActivity.class, pick(CustomGalleryActivity.ACTION_MULTIPLE_PICK, 2, 6), 2);
        // Polls until no live thread has a class nested in CustomGalleryActivity, so the loader
        // the picker started must have ended after loading.
        EditorTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getClass().getEnclosingClass() == CustomGalleryActivity.class) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
