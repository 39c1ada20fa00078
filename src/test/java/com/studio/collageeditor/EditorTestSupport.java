package com.studio.collageeditor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.multimedia.photocollage.R;

import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.multigrid.anim.AnimationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: photos written to external storage, the device state the editor checks
 * (mounted storage, free space, the storage permission), and waiting for its background work.
 */
public final class EditorTestSupport {

    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    private EditorTestSupport() {
    }

    /** Mounted external storage with 1 GB free, and the storage permission granted or not. */
    public static void prepareDevice(boolean granted) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /** A photo of one colour with a white square in its top-left quarter, as PNG or JPEG. */
    public static File writePhoto(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 4, height / 4);
        canvas.drawColor(Color.WHITE);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** file:// Uris of count photos of different colours. */
    public static ArrayList<Uri> photos(int count) throws Exception {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < count; i++) {
            uris.add(Uri.fromFile(writePhoto("photo" + i + (i % 2 == 0 ? ".png" : ".jpg"), 400 + 40 * i, 300 + 30 * i, COLORS[i % COLORS.length])));
        }
        return uris;
    }

    public static Intent editorIntent(ArrayList<Uri> uris) {
        return new Intent(RuntimeEnvironment.getApplication(), MultiGridActivity.class)
                .putParcelableArrayListExtra("selectedItems", uris)
                .putExtra("selectedCount", uris.size());
    }

    /** The editor as PhotoRetouching starts it, with its photos loaded into cells. */
    public static ActivityController<MultiGridActivity> openEditor(int photoCount) throws Exception {
        prepareDevice(true);
        ActivityController<MultiGridActivity> controller =
                Robolectric.buildActivity(MultiGridActivity.class, editorIntent(photos(photoCount))).setup();
        final MultiGridActivity activity = controller.get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Object cells = field(activity, "cellList");
                return cells != null && ((java.util.List<?>) cells).size() > 0 && !((java.util.List<?>) cells).contains(null)
                        && loaded(activity);
            }
        });
        return controller;
    }

    private static boolean loaded(MultiGridActivity activity) throws Exception {
        for (Object cell : (java.util.List<?>) field(activity, "cellList")) {
            if (((com.studio.collageeditor.multigrid.ImageCropper) cell).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper, letting worker threads post to it, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for AnimationView's render thread to play the swap or shuffle out, then runs what it posted. */
    public static void awaitAnimation(MultiGridActivity activity) throws Exception {
        final Object presenter = field(activity, "editMode");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !((AnimationView) field(presenter, "gridView")).isRunning() && field(presenter, "swapPreview") == null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Save through the editor's menu and its dialog; the JPEG it wrote. */
    public static Bitmap save(MultiGridActivity activity) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Object presenter = field(activity, "editMode");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((AsyncTask<?, ?, ?>) field(presenter, "saveTask")).getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        Intent shown = shadowOf(activity).getNextStartedActivity();
        byte[] jpeg = Files.readAllBytes(new File(shown.getStringExtra("EXTRAS_PATH_SAVED_PHOTO")).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Reads a private field of the object or of its superclasses (tests read state the UI shows). */
    public static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
