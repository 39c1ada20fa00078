/*
 * Starts an image picker for one or several photos, then turns the picker's result into photo
 * loading for a collage grid. It also builds attach, chooser and share intents for an image URI. A
 * pick call stores its listener in the static callback field and then launches the picker
 * activity. handleActivityResult later reads that same field, so the pick must come before the
 * result, and only one pick can be pending at a time. The field is cleared after a successful
 * result and by clearCallback.
 */
package com.studio.collageeditor.assistant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.loader.PhotoLoadTask;
import com.studio.collageeditor.multigrid.CellList;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.multigrid.render.CollageEditPresenter;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    private static final int REQUEST_PICK = 69;
    /**
     * Shared by every call in the process, so a second pick before the first result replaces the
     * first listener.
     */
    private static CollageEditPresenter.PhotoPickListener callback = null;

    /**
     * The listener is stored before launching because handleActivityResult runs later, from the
     * activity's result callback, and finds it only through this field.
     */
    public static void pickMultipleFor(final Context context, final int maxCount, final CollageEditPresenter.PhotoPickListener callbackListener) {
        callback = callbackListener;
        launchMultiPicker(context, REQUEST_PICK, maxCount);
    }

    public static void pickImageFor(final Context context, final CollageEditPresenter.PhotoPickListener callbackListener) {
        callback = callbackListener;
        launchPicker(context, REQUEST_PICK);
    }

    /**
     * The read grant lets the receiving app open a content URI it could not open without it.
     */
    public static Intent createAttachIntent(final Uri dataURI) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(dataURI, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The list is always empty, so EXTRA_INITIAL_INTENTS carries a zero-length array. The chooser
     * then lists only apps matching the given intent, under the setas title.
     */
    public static Intent createChooserIntent(final Context context, final Intent intent) {
        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection") List<LabeledIntent> labeledIntentList = new ArrayList<>();
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.setas));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntentList.toArray(new LabeledIntent[labeledIntentList.size()]));
        return chooser;
    }

    public static Intent createShareIntent(final Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With CLEAR_TOP and SINGLE_TOP, an instance of the target activity already on the task
        // stack receives the intent instead of a new instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Only acts for REQUEST_PICK with RESULT_OK and non-null data. photoItems must hold at least
     * selectedCount entries, and selectedItems at least as many URIs, because both are indexed by
     * the same i.
     */
    public static void handleActivityResult(final Context context, PanelHost host, final CellList cellList, final ArrayList<PhotoRetouching.PhotoItem> photoItems, int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        switch (requestCode) {
            case REQUEST_PICK: {
                if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                    final Bundle extras = imageReturnedIntent.getExtras();
                    final ArrayList<Uri> selectedUris = extras.getParcelableArrayList("selectedItems");
                    final ArrayList<PhotoLoadTask> tasks = new ArrayList<>();
                    final int pickedCount = extras.getInt("selectedCount");
                    PhotoRetouching.PhotoItem item;
                    for (int i = 0; i < pickedCount; ++i) {
                        item = photoItems.get(i);
                        if (item != null) {
                            item.useUri = true;
                            item.uri = selectedUris.get(i);
                            // A null URI clears useUri and leaves the item's old path untouched.
                            if (item.uri == null) {
                                item.useUri = false;
                                continue;
                            }
                            if (item.uri.getScheme().equals("content")) {
                                item.path = CollageUtils.getRealPathFromUri(context, item.uri);
                            } else {
                                item.path = item.uri.getPath();
                            }
                        }
                    }
                    // With no stored listener, each loaded bitmap goes straight to
                    // MultiGridActivity.setItemBitmap, so context must be that activity here.
                    if (callback == null) {
                        callback = new CollageEditPresenter.PhotoPickListener() {
                            @Override
                            public void onPhotoPicked(final PhotoRetouching.PhotoItem photoItem, final Bitmap bitmap) {
                                ((MultiGridActivity)context).setItemBitmap(photoItem, bitmap);
                            }
                        };
                    }
                    // One task loads all items together. Its finish callback calls onImagesLoaded,
                    // which again needs context to be a MultiGridActivity.
                    final PhotoLoadTask task = new PhotoLoadTask(context, cellList, photoItems, callback, PhotoLoadTask.MANAGED_MASK_BACKGROUND_PHOTOS);
                    task.setLoadCallback(new PhotoLoadTask.LoadCallback() {
                        @Override
                        public void onProgress(final int dummy) {
                        }

                        @Override
                        public void onFinished() {
                            ((MultiGridActivity)context).onImagesLoaded();
                        }
                    });
                    tasks.add(task);
                    task.start();
                    // Cleared after start so a later result cannot reuse this listener; the task
                    // was already given it in its constructor.
                    callback = null;
                }
            }
            // The pick case has no break and falls through to here, which only exits.
            default:
                break;
        }
    }

    /**
     * Requires an Activity context. If no app handles the action, the exception is swallowed and
     * no result arrives, so the stored listener stays until clearCallback or the next pick.
     */
    private static void launchPicker(final Context context, final int reqCode) {
        final Intent intent = new Intent("ACTION_PICK");
        try {
            ((Activity)context).startActivityForResult(intent, reqCode);
        } catch (final ActivityNotFoundException ignored) {
            return;
        }
    }

    private static void launchMultiPicker(final Context context, final int reqCode, int maxCount) {
        final Intent intent = new Intent("ACTION_MULTIPLE_PICK");
        // Asks the picker for between 1 and maxCount images. These extras only have an effect on a
        // picker that reads them.
        intent.putExtra("pick-max-item", maxCount);
        intent.putExtra("pick-min-item", 1);
        try {
            ((Activity)context).startActivityForResult(intent, reqCode);
        } catch (final ActivityNotFoundException ignored) {
            return;
        }
    }

    /**
     * handleActivityResult clears the listener only after an OK result with data, so cancelled or
     * failed picks leave it set until this runs.
     */
    public static void clearCallback() {
        callback = null;
    }
}
