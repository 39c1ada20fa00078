/*
 * Static helpers that the collage editor calls from many places, with no shared flow between most
 * of them: path and directory handling, bitmap recycling, layout lookup, dp conversion, touch and
 * rotation geometry, EXIF orientation lookup, media URI resolution, toasts, colour state lists,
 * permission flags and the soft keyboard. The only shared state is the static colour fields, which
 * stay at 0 or null until initColors runs and fills them, and the static directory paths, which
 * are fixed when the class loads. The two keyboard methods are instance methods, so they need an
 * object of this class.
 */
package com.studio.collageeditor.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CollageUtils
 * ----------------
 * Shared helpers for files, images, geometry, toasts, colours, permissions and the keyboard.
 */

public class CollageUtils {
    public static final String DEVICE = Build.DEVICE;
    /**
     * Built once at class load from the external storage root plus a trailing separator, so the
     * two collage directories below are absolute paths under the Pictures folder.
     */
    private static final String STORAGE_ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator;
    public static final String PHOTO_COLLAGE_DIR = STORAGE_ROOT_PATH + Environment.DIRECTORY_PICTURES + File.separator + "PhotoCollage";
    /**
     * Same as the visible collage directory but with a leading dot in the last segment.
     */
    public static final String HIDDEN_PHOTO_COLLAGE_DIR = STORAGE_ROOT_PATH + Environment.DIRECTORY_PICTURES + File.separator + ".PhotoCollage";
    private static final String PERMISSION_PREF_KEY = "Permission";
    public static final int MAX_DIMENSION = 600;
    private static final int AMOLED_MODE = 1;
    public static final int MAX_BITMAP_BYTES = 8000000;
    public static final int MAX_IMAGE_BYTES = 8000000;
    public static final int MEDIUM_IMAGE_BYTES = 3000000;
    public static final int SMALL_IMAGE_BYTES = 2000000;

    public static final int DEFAULT_MARGIN = 50;
    public static final int MIN_MARGIN = 40;
    public static ColorStateList buttonColorStates = null;
    public static ColorStateList dimColorStates = null;
    /**
     * Chooses between the AMOLED and TFT colour sets in the init methods; initColors sets it to
     * AMOLED_MODE before building any list.
     */
    private static int displayMode = 0;

    public static boolean ready = false;
    private static int superWhiteColor = 0;
    private static int dimWhiteColor = 0;

    /**
     * Cuts at the last '/': "/a/b/c.jpg" gives "/a/b", "/x" gives an empty string, and a null,
     * empty or slash-free path gives null.
     */
    public static String parentDirectory(String filePath) {
        String parentPath = null;

        if (filePath != null && filePath.length() > 0) {
            int end = filePath.lastIndexOf("/");
            if (end != -1) {
                parentPath = filePath.substring(0, end);
            }
        }
        return parentPath;
    }

    /**
     * Asks for enabled services of every feedback type, then reports true only when one of them
     * has the TalkBack service id; a null context or a null manager gives false.
     */
    public static boolean isTalkBackEnabled(Context context) {
        boolean enabled = false;

        AccessibilityManager accessibilityManager = context != null ? (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE) : null;
        if (accessibilityManager != null) {
            List<AccessibilityServiceInfo> activeServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            for (AccessibilityServiceInfo info : activeServices) {
                if ("com.google.android.marvin.talkback/.TalkBackService".equals(info.getId())) {
                    enabled = true;
                    break;
                }
            }
        }
        return enabled;
    }

    /**
     * Hour, minute and second are separated by dots, so the result holds no colons and can be used
     * inside a file name.
     */
    public static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        Date resultdate = new Date(System.currentTimeMillis());
        return sdf.format(resultdate).trim();
    }

    /**
     * Returns the File for the path when it already exists or mkdirs creates it, including missing
     * parents; a failed or throwing mkdirs gives null. An existing path is returned as is without
     * checking that it is a directory.
     */
    public static File ensureDirectory(String path) {
        File retVal = new File(path);
        boolean ret = true;
        if (!retVal.exists()) {
            try {
                ret = retVal.mkdirs();
                if (!ret) return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return retVal;
    }

    /**
     * Always returns null so a caller can write b = recycleBitmap(b) and drop its reference in one
     * step; null or already recycled bitmaps are left alone.
     */
    public static Bitmap recycleBitmap(Bitmap b) {
        if (b != null) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        return null;
    }

    public static void clearLayouts(ArrayList<LinearLayout> layouts) {
        if (layouts != null) {
            layouts.clear();
        }
    }

    /**
     * Linear scan that returns the first layout whose view id matches; a null list or no match
     * gives null.
     */
    public static LinearLayout findLayoutById(ArrayList<LinearLayout> layouts, int id) {
        if (layouts != null) {
            LinearLayout l = null;
            for (int i = 0; i < layouts.size(); i++) {
                l = layouts.get(i);
                if (l.getId() == id) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: density 2.75
     * and 10 dp gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dp + 0.5);
    }

    /**
     * This method calculates the angle between A, centre and B
     */
    public static int angleBetween(PointF centre, PointF A, PointF B) {
        // Measures the angle from A to B about centre in whole degrees, 0 to 360. acos gives only
        // 0 to 180, so the sign of the cross product picks the side. With centre (0,0) and A
        // (1,0), B (0,1) gives dot 0, cross 1 and 90; B (0,-1) gives cross -1, so 360 - 90 = 270.
        PointF vA = new PointF();
        PointF vB = new PointF();

        float dotProduct = 0;
        float crossProduct = 0;
        double magnitudeA = 0;
        double magnitudeB = 0;
        int angle = 0;

        //Create vectors from the points
        vA.x = A.x - centre.x;
        vA.y = A.y - centre.y;

        vB.x = B.x - centre.x;
        vB.y = B.y - centre.y;

        //Calculate the magnitude
        magnitudeA = Math.sqrt((vA.x * vA.x) + (vA.y * vA.y));
        magnitudeB = Math.sqrt((vB.x * vB.x) + (vB.y * vB.y));

        //Calculate dot product and cross product
        dotProduct = (vA.x * vB.x) + (vA.y * vB.y);
        crossProduct = (vA.x * vB.y) - (vA.y * vB.x);

        //Calculate the angle
        angle = (int) Math.toDegrees(Math.acos((dotProduct) / (magnitudeA * magnitudeB)));
        if (crossProduct < 0) {
            angle = 360 - angle;
        }
        if (angle > 360) {
            angle -= 360;
        }

        return angle;
    }

    /**
     * Rotates point about (cx, cy) by a whole number of degrees. The rotated offset is rounded to
     * an integer before the centre is added back, so a fractional centre stays fractional in the
     * result. Point (10,0) turned 90 degrees about (0,0) gives cos about 0 and sin 1, so x =
     * round(0) = 0 and y = round(10) = 10.
     */
    public static PointF rotatePoint(PointF point, int angle, float cx, float cy) {
        PointF newPoint = new PointF();
        float x = point.x;
        float y = point.y;
        float theta = (float) Math.toRadians(angle);
        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);
        // cos and sin are in double, and round makes a long that the int cast narrows before it is
        // stored back as a float.
        newPoint.x = (int) (Math.round(cosTheta * (x - cx) - sinTheta * (y - cy)));
        newPoint.y = (int) (Math.round(sinTheta * (x - cx) + cosTheta * (y - cy)));
        newPoint.x = newPoint.x + cx;
        newPoint.y = newPoint.y + cy;
        return newPoint;
    }

    /**
     * Same rotation as rotatePoint, but it takes raw coordinates and a fractional angle, and it
     * truncates again after adding the centre, so both result coordinates are whole numbers.
     */
    public static PointF rotateCoordinates(float x, float y, float angle, float cx, float cy) {
        PointF newPoint = new PointF();
        float theta = (float) Math.toRadians(angle);
        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);
        newPoint.x = (int) (Math.round(cosTheta * (x - cx) - sinTheta * (y - cy)));
        newPoint.y = (int) (Math.round(sinTheta * (x - cx) + cosTheta * (y - cy)));
        newPoint.x = (int) (newPoint.x + cx);
        newPoint.y = (int) (newPoint.y + cy);
        return newPoint;
    }

    /**
     * Uses the event's coordinates relative to the view, so the view must be the one that received
     * the event. Both edges count as inside: x equal to the width still returns true.
     */
    public static boolean isEventInsideView(View view, MotionEvent event) {
        int width = view.getWidth();
        int height = view.getHeight();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x >= 0 && x <= width && y >= 0 && y <= height) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when p lies strictly on the same side of all four edges, so points on an edge are
     * outside. Vertices must run right, down, left, up in screen coordinates: a(0,0), b(10,0),
     * c(10,10), d(0,10) with p(5,5) gives 50 for each edge and so true, while listing them the
     * other way round rejects every point.
     */
    public static boolean isPointInQuadrilateral(float x, float y, PointF a, PointF b, PointF c, PointF d) {
        PointF p = new PointF();
        p.set(x, y);

        return (
                crossProduct(a, b, p) > 0 &&
                        crossProduct(b, c, p) > 0 &&
                        crossProduct(c, d, p) > 0 &&
                        crossProduct(d, a, p) > 0
        );
    }

    // General purpose function to calculate a cross product
    private static float crossProduct(PointF a, PointF b, PointF p) {
        // Z component of (b - a) x (p - a); its sign tells which side of the line a-b the point p
        // is on, and it is 0 when p is on the line.
        return (((b.x - a.x) * (p.y - a.y)) - ((b.y - a.y) * (p.x - a.x)));
    }

    /**
     * Maps the three rotation orientation tags to 90, 180 or 270 degrees. Every other orientation,
     * including mirrored ones and a missing tag, and any IOException gives 0.
     */
    public static int getExifRotation(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Queries MediaStore with every column and reads the DATA column of the first row. With no
     * cursor it falls back to parsing the URI string. No row, no DATA column or any exception
     * gives null.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor;
        try {
            if (uri != null) {
                cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, null);
                if (cursor == null) {
                    path = CollageUtils.extractPathFromUri(uri);
                } else if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = column_index < 0 ? null : cursor.getString(column_index);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return path;
    }

    private static String extractPathFromUri(Uri uri) {
        String imageFilePath = null;
        String uriString = uri.toString();
        int lastSlashIndex = uriString.lastIndexOf("/");
        boolean startsWithDot = uriString.charAt(lastSlashIndex + 1) == '.';
        if (startsWithDot) {
            int firstSIndex = uriString.indexOf("s");
            imageFilePath = uriString.subSequence(firstSIndex - 1, uriString.length()).toString();
        }
        return imageFilePath;
    }

    /**
     * Resolves the image to a file path and reads its EXIF orientation, returning 0, 90, 180 or
     * 270. A null resolver or URI, a null cursor, an empty result, a missing data column, an
     * SQLiteException, a null path or an IOException gives -1, unlike getExifRotation, which falls
     * back to 0.
     */
    public static int getImageRotation(ContentResolver cr, Uri imageUri) {
        int retVal = -1;
        Cursor cursor = null;
        String imagePath = null;
        if (cr != null && imageUri != null) {
            try {
                // A URI that already contains the sdcard mount path is treated as a file URI, and
                // its path is used without querying the resolver.
                if (imageUri.toString().contains("/mnt/sdcard")) {
                    imagePath = imageUri.getPath();
                } else {
                    String[] imageDetailProjection = new String[]{MediaStore.Images.Media.DATA};
                    cursor = cr.query(imageUri, imageDetailProjection, null, null, null);
                    if (cursor == null) return retVal;
                    final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    // An empty result, or one without the data column, has nothing to read, so the
                    // cursor is closed and -1 returned.
                    if (cursor.getCount() == 0 || columnIndex < 0) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return retVal;
                    }
                    if (cursor.isNull(columnIndex)) {
                        // A null data column gets a placeholder path rather than null, so the code
                        // goes on to the EXIF step instead of returning at the null check below.
                        imagePath = "Unknown Jpeg";
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        cursor.moveToFirst();
                        imagePath = cursor.getString(columnIndex);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                return retVal;
            }
        }
        if (imagePath == null) return retVal;
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            if (ei != null) {
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        retVal = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        retVal = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        retVal = 90;
                        break;
                    default:
                        retVal = 0;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return retVal;
        }

        return retVal;
    }

    /**
     * The context is cast to PhotoRetouching, so any other non-null Context throws
     * ClassCastException; a null context gives null.
     */
    public static SharedPreferences getPreferences(Context context, String prefName, int mode) {
        SharedPreferences prefs = null;
        if (context != null) {
            prefs = (((PhotoRetouching) context).getSharedPreferences(prefName, mode));
        }
        return prefs;
    }

    /**
     * Looks up this app's own package with no extra flags; a null context or an unknown package
     * name gives null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo versionInfo = null;
        // get the package info
        if (context != null) {
            try {
                versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionInfo;
    }

    /**
     * Shows a long toast built from a string resource and sets its text to 15sp when the toast
     * exposes its default view.
     */
    public static void showLongToast(Context context, int msgId) {
        long curTime = 0;
        if (context != null) {
            Toast toast = null;
            if (toast == null && context != null) {
                toast = Toast.makeText(context, msgId, Toast.LENGTH_LONG);
                toast.setText(msgId);
            }
            if (toast != null) {
                // The toast view, when the platform gives one (none for text toasts from API 30 on),
                // is a LinearLayout whose first child is the message TextView; it goes to 15sp.
                TextView tv = toast.getView() == null ? null : (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                if (tv != null) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                }
                toast.show();
            }
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Places a short toast from the top right corner. Because the gravity is RIGHT, the x offset
     * is measured from the right edge: screen width 1080, right padding 900 and an action bar
     * shift of 40 give an offset of 140 px.
     */
    public static void showToastAtPosition(Context context, int msgId, int settingPaddingRight, int settingPaddingTop) {
        Toast toast = null;
        if (context != null) {
            if (toast == null && context != null) {
                try {
                    toast = Toast.makeText(context, context.getResources().getText(msgId), Toast.LENGTH_SHORT);
                } catch (NoSuchMethodError e) {
                    if (toast == null) {
                        toast = Toast.makeText(context, context.getResources().getText(msgId), Toast.LENGTH_SHORT);
                    }
                }
                toast.setText(msgId);
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int paddingActionBar = context.getResources().getDimensionPixelSize(R.dimen.toast_actionbar_shifting);
            // Looks up the platform's status bar height dimension by name; when that resolves to
            // 0, 25 dp is used, rounded up to whole pixels.
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
            if (statusBarHeight == 0) {
                statusBarHeight = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
            }
            Log.d("sam.reed", "QuramUtil x = " + settingPaddingRight + ", y = " + settingPaddingTop);
            toast.setGravity(Gravity.RIGHT | Gravity.TOP, screenWidth - settingPaddingRight - paddingActionBar, settingPaddingTop);
            if (toast != null) {
                toast.show();
            }
        }
    }

    /**
     * Shows the given text for the long duration; unlike the resource version it does not change
     * the text size.
     */
    public static void showLongToast(Context context, String messageStr) {
        long curTime = 0;
        if (context != null) {
            Toast toast = null;
            if (toast == null && context != null) {
                toast = Toast.makeText(context, messageStr, Toast.LENGTH_LONG);
                toast.setText(messageStr);
            }
            toast.show();
            curTime = System.currentTimeMillis();
        }
    }

    public static void showShortToast(Context context, int msgId) {
        long curTime = 0;
        if (context != null) {
            Toast toast = null;
            if (toast == null && context != null) {
                toast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT);
                toast.setText(msgId);
            }
            toast.show();
            curTime = System.currentTimeMillis();
        }
    }

    public static void showShortToast(Context context, String messageStr) {
        long curTime = 0;
        if (context != null) {
            Toast toast = null;
            if (toast == null) {
                toast = Toast.makeText(context, messageStr, Toast.LENGTH_SHORT);
                toast.setText(messageStr);
            }
            toast.show();
            curTime = System.currentTimeMillis();
        }
    }


    /**
     * Ids of zero or less give null without touching resources; a positive id needs a non-null
     * context.
     */
    public static String getStringResource(Context context, int id) {
        String strRes = null;
        if (id > 0) {
            strRes = context.getString(id);
        }
        return strRes;
    }

    /**
     * Must run before buttonColorStates, dimColorStates, getSuperWhiteColor or getDimWhiteColor
     * are used, since they stay null or 0 until then. displayMode is set first because both init
     * methods branch on it, so the AMOLED colours are always the ones chosen here.
     */
    public static void initColors(Context context) {
        displayMode = AMOLED_MODE;
        context.getResources().getColor(R.color.white_color_for_amoled_display);
        superWhiteColor = context.getResources().getColor(R.color.super_white_color_for_amoled_display);
        dimWhiteColor = context.getResources().getColor(R.color.white_dim_color_for_amoled_display);

        initButtonColors(context);
        initDisabledColors(context);
    }


    private static void initDisabledColors(Context context) {
        if (displayMode == AMOLED_MODE) {
            // A ColorStateList uses the first state set that matches, so the disabled entry comes
            // first and the empty set, which matches every state, comes last as the default.
            dimColorStates = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{}
                    },
                    new int[]{
                            context.getResources().getColor(R.color.white_dim_color_for_amoled_display),
                            context.getResources().getColor(R.color.white_color_for_amoled_display)
                    }
            );
        } else {
            dimColorStates = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{}
                    },
                    new int[]{
                            context.getResources().getColor(R.color.white_dim_color_for_tft_display),
                            context.getResources().getColor(R.color.white_color_for_tft_display)
                    }
            );
        }
    }

    private static void initButtonColors(Context context) {
        if (displayMode == AMOLED_MODE) {
            // Order matters: disabled wins over pressed, pressed over focused, and the empty set
            // is the fallback used when none of the others match.
            buttonColorStates = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{}
                    },
                    new int[]{
                            context.getResources().getColor(R.color.white_dim_color_for_amoled_display),
                            context.getResources().getColor(R.color.btn_text_press),
                            context.getResources().getColor(R.color.btn_text_focus),
                            context.getResources().getColor(R.color.white_color_for_amoled_display)
                    }
            );
        } else {
            buttonColorStates = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{}
                    },
                    new int[]{
                            context.getResources().getColor(R.color.white_dim_color_for_tft_display),
                            context.getResources().getColor(R.color.btn_text_press),
                            context.getResources().getColor(R.color.btn_text_focus),
                            context.getResources().getColor(R.color.white_color_for_tft_display)
                    }
            );
        }
    }

    public static int getSuperWhiteColor() {
        return superWhiteColor;
    }

    public static int getDimWhiteColor() {
        return dimWhiteColor;
    }

    /**
     * Returns true unconditionally.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Uses the default locale's case rules; a null string throws NullPointerException.
     */
    public static String toUpperString(String str) {
        return str.toUpperCase();
    }

    /**
     * Compares the label, ignoring case, with eight action strings from resources and returns true
     * on any match. A null label throws NullPointerException.
     */
    public static boolean isActionLabel(Context context, String labelText) {

        String discard = CollageUtils.getStringResource(context, R.string.discard);
        String save = CollageUtils.getStringResource(context, R.string.save);
        String cancel = CollageUtils.getStringResource(context, R.string.cancel);
        String done = CollageUtils.getStringResource(context, R.string.done);
        String enhance = CollageUtils.getStringResource(context, R.string.enhance);
        String marquee = CollageUtils.getStringResource(context, R.string.marquee);
        String deselect = CollageUtils.getStringResource(context, R.string.deselect);
        String shuffle = CollageUtils.getStringResource(context, R.string.shuffle);

        boolean isDiscard = labelText.equalsIgnoreCase(discard);
        boolean isSave = labelText.equalsIgnoreCase(save);
        boolean isCancel = labelText.equalsIgnoreCase(cancel);
        boolean isDone = labelText.equalsIgnoreCase(done);
        boolean isEnhance = labelText.equalsIgnoreCase(enhance);
        boolean isMarquee = labelText.equalsIgnoreCase(marquee);
        boolean isDeselect = labelText.equalsIgnoreCase(deselect);
        boolean isShuffle = labelText.equalsIgnoreCase(shuffle);

        return isDiscard || isSave || isCancel || isDone || isEnhance || isMarquee || isDeselect || isShuffle;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * The key names the preferences file, and the flag inside it is always stored under the same
     * entry; a null context or an unset flag gives false.
     */
    public static boolean getPermissionGranted(Context context, String key) {
        boolean ret = false;
        if (context != null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE);
            ret = prefs.getBoolean(PERMISSION_PREF_KEY, false);
        }
        return ret;
    }

    /**
     * commit writes synchronously on the calling thread, so a following getPermissionGranted sees
     * the new value. The context must not be null.
     */
    public static void setPermissionGranted(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PERMISSION_PREF_KEY, value);
        editor.commit();
    }

    /**
     * Uses the focused view's window token, so nothing is hidden when no view in the activity has
     * focus.
     */
    public void hideKeyboard(Activity activity) {
        // Only hide when a view has focus
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested before showSoftInput so the input method attaches to currentView rather
     * than to whatever view held focus before.
     */
    public void showKeyboard(Activity activity, View currentView) {

        InputMethodManager keyboard = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        currentView.requestFocus();

        keyboard.showSoftInput(currentView, 0);
    }
}
