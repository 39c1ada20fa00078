/*
 * Static helpers for the collage editor: theme colors and button color-state lists, touch and
 * geometry math on PointF, file paths and EXIF rotation for images behind content URIs, a boolean
 * flag kept in SharedPreferences, and bitmap recycling. The color fields are shared static state
 * that stays 0 or null until initColors runs, so it must be called with a Context before
 * getSuperWhiteColor, getDimWhiteColor or the ColorStateList fields are read. getRealPathFromUri
 * falls back to getFilePathFromUri when the media query gives no cursor, and
 * requestStoragePermission uses the flag helpers before asking the system for access.
 */
package com.studio.collageeditor.hoa_code.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.util.AppLog;

import java.io.IOException;

public class CollageUtils {
    public static final int MAX_DIMENSION = 600;
    public static final int DEFAULT_PADDING = 40;
    public static final int MAX_PIXELS_MID = 3000000;
    public static final int MAX_PIXELS_HIGH = 8000000;
    public static final int MAX_PIXELS_LOW = 2000000;
    /**
     * Entry name used inside whichever preference file savePermissionFlag and getPermissionFlag
     * are given; the file name varies, this entry name does not.
     */
    private static final String PERMISSION_PREF_KEY = "Permission";
    /**
     * Handed back to the activity's permission-result callback so it can tell this request apart.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1001;

    public static ColorStateList buttonColorStates = null;
    public static ColorStateList enabledColorStates = null;
    public static boolean useDimDisplayFlag = false;
    private static int superWhiteColor = 0;
    private static int dimWhiteColor = 0;
    private static int displayType = 0;
    private static int AMOLED_DISPLAY_TYPE = 1;

    public CollageUtils() {
    }

    public static int getSuperWhiteColor() {
        return superWhiteColor;
    }

    /**
     * displayType is set first because initButtonColorStates and initEnabledColorStates branch on
     * it; with AMOLED_DISPLAY_TYPE assigned here, both build their AMOLED lists.
     */
    public static void initColors(Context context) {
        displayType = AMOLED_DISPLAY_TYPE;
        context.getResources().getColor(R.color.white_color_for_amoled_display);
        superWhiteColor = context.getResources().getColor(R.color.super_white_color_for_amoled_display);
        dimWhiteColor = context.getResources().getColor(R.color.white_dim_color_for_amoled_display);
        initButtonColorStates(context);
        initEnabledColorStates(context);
    }

    private static void initEnabledColorStates(Context context) {
        if (displayType == AMOLED_DISPLAY_TYPE) {
            // A ColorStateList returns the color of the first state set the view matches, so the
            // negated state_enabled entry gives disabled views the dim white and the empty set is
            // the fallback for every other view.
            enabledColorStates = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]}, new int[]{context.getResources().getColor(R.color.white_dim_color_for_amoled_display), context.getResources().getColor(R.color.white_color_for_amoled_display)});
        } else {
            enabledColorStates = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]}, new int[]{context.getResources().getColor(R.color.white_dim_color_for_tft_display), context.getResources().getColor(R.color.white_color_for_tft_display)});
        }
    }

    private static void initButtonColorStates(Context context) {
        if (displayType == AMOLED_DISPLAY_TYPE) {
            // Same first-match order: disabled beats pressed, pressed beats focused, and the empty
            // set is the default; an enabled button that is both pressed and focused takes
            // btn_text_press.
            buttonColorStates = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_focused}, new int[0]}, new int[]{context.getResources().getColor(R.color.white_dim_color_for_amoled_display), context.getResources().getColor(R.color.btn_text_press), context.getResources().getColor(R.color.btn_text_focus), context.getResources().getColor(R.color.white_color_for_amoled_display)});
        } else {
            buttonColorStates = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_focused}, new int[0]}, new int[]{context.getResources().getColor(R.color.white_dim_color_for_tft_display), context.getResources().getColor(R.color.btn_text_press), context.getResources().getColor(R.color.btn_text_focus), context.getResources().getColor(R.color.white_color_for_tft_display)});
        }
    }

    public static int getDimWhiteColor() {
        return dimWhiteColor;
    }

    /**
     * Compares event coordinates with the view's size, so the event must be in v's own
     * coordinates; bounds are inclusive, so x equal to the width counts as inside, and the int
     * cast truncates toward zero, so x = -0.5 becomes 0 and counts as inside too.
     */
    public static boolean isTouchInsideView(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int width = v.getWidth();
        int height = v.getHeight();
        if (x < 0 || x > width || y < 0 || y > height) {
            return false;
        }
        return true;
    }

    /**
     * True only when every cross product is strictly positive, so the corners must follow one
     * winding order: p1 (0,0), p2 (10,0), p3 (10,10), p4 (0,10) with point (5,5) gives 50 for each
     * edge and returns true, while the same corners in reverse give -50 and false; points on an
     * edge also give false.
     */
    public static boolean isPointInQuad(float x, float y, PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF point = new PointF();
        point.set(x, y);
        if (crossProduct(p1, p2, point) > 0.0f && crossProduct(p2, p3, point) > 0.0f && crossProduct(p3, p4, point) > 0.0f && crossProduct(p4, p1, point) > 0.0f) {
            return true;
        }
        return false;
    }

    /**
     * Z component of (p2 - p1) × (point - p1). Its sign tells which side of the line p1→p2 the
     * point is on.
     */
    private static float crossProduct(PointF p1, PointF p2, PointF point) {
        return (p2.x - p1.x) * (point.y - p1.y) - (p2.y - p1.y) * (point.x - p1.x);
    }

    /**
     * Does nothing when write-storage access is already granted; otherwise a stored true flag in
     * the CollageEditor preference file is reset to false before the system permission request is
     * made.
     */
    public static void requestStoragePermission(Activity activity) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (getPermissionFlag(activity, "CollageEditor")) {
                savePermissionFlag(activity, "CollageEditor", false);
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private static String getFilePathFromUri(Uri rawUri) {
        String rawPath = rawUri.toString();//The original Path(Uri) for the selected file
        int lastSlashIndex = rawPath.lastIndexOf("/");//Get the index until where the folder name exist
        int nameStartPoint = lastSlashIndex + 1;//The index where our real file Name start
        char nameFirstChar = rawPath.charAt(nameStartPoint);//Only names that start with "." are handled here
        if (nameFirstChar == '.') {
            // Start one character before the first "s" in the string
            int realPathStartIndex = rawPath.indexOf("s") - 1;
            int nameEndPoint = rawPath.length();
            return rawPath.subSequence(realPathStartIndex, nameEndPoint).toString();
        }
        return null;
    }

    /**
     * Returns null for a null URI, a result with no rows or no path column, or any exception.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String realPath = null;
        try {
            if (contentUri != null) {
                // A null projection asks for every column, so the DATA column can be found by name
                // below.
                Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), contentUri, null);
                if (cursor == null) {
                    // No media record: derive the path from the URI string
                    realPath = getFilePathFromUri(contentUri);
                } else {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return null;
                    }
                    String filePathColumn = MediaStore.Images.Media.DATA;
                    int columnIndex = cursor.getColumnIndex(filePathColumn);
                    realPath = columnIndex < 0 ? null : cursor.getString(columnIndex);// file path of selected image
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return realPath;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 5 dp
        // at density 1.5 is 7.5, plus 0.5 gives 8.
        return (int) (dp * density + 0.5);
    }

    /**
     * Rotates about (centralX, centralY) by angle degrees; with screen y pointing down, a positive
     * angle turns clockwise on screen. The offset is rounded to whole units before the center is
     * added back: (10, 0) about (0, 0) by 90 gives (0, 10).
     */
    public static PointF rotatePoint(PointF point, int angle, float centralX, float centralY) {
        PointF result = new PointF();
        float x = point.x;
        float y = point.y;
        float rotAngle = (float) Math.toRadians(angle);
        double cosA = Math.cos(rotAngle);
        double sinA = Math.sin(rotAngle);
        result.x = (int) Math.round(((x - centralX) * cosA) - ((y - centralY) * sinA));
        result.y = (int) Math.round(((y - centralY) * cosA) + ((x - centralX) * sinA));
        result.x += centralX;
        result.y += centralY;
        return result;
    }

    /**
     * Same rotation as rotatePoint with a fractional angle, but the sum with the center is cast to
     * int again, so a fractional center is truncated: offset 0 around centerX 5.7 lands on 5.
     */
    public static PointF rotatePointAround(float pX, float pY, float angle, float centerX, float centerY) {
        PointF result = new PointF();
        float rotAngle = (float) Math.toRadians(angle);
        double cosA = Math.cos(rotAngle);
        double sinA = Math.sin(rotAngle);
        result.x = (int) Math.round(((pX - centerX) * cosA) - ((pY - centerY) * sinA));
        result.y = (int) Math.round(((pY - centerY) * cosA) + ((pX - centerX) * sinA));
        result.x = (int) (result.x + centerX);
        result.y = (int) (result.y + centerY);
        return result;
    }

    /**
     * Angle at one from ray one→two to ray one→three, in degrees 0 to 360; acos alone covers only
     * 0 to 180, so the sign of the 2D cross product picks the reflex side. With one (0,0) and two
     * (1,0), three (0,1) gives dot 0, acos 90 and cross 1, so 90; three (0,-1) gives cross -1, so
     * 270.
     */
    public static int getAngleBetween(PointF one, PointF two, PointF three) {
        PointF v1 = new PointF();
        PointF v2 = new PointF();
        v1.x = two.x - one.x;
        v1.y = two.y - one.y;
        v2.x = three.x - one.x;
        v2.y = three.y - one.y;
        double v1Length = Math.sqrt((v1.x * v1.x) + (v1.y * v1.y));
        double v2Length = Math.sqrt((v2.x * v2.x) + (v2.y * v2.y));
        // A zero-length vector divides by zero and acos returns NaN, which the int cast below
        // turns into 0.
        double angle = Math.acos(((v1.x * v2.x) + (v1.y * v2.y)) / (v1Length * v2Length));
        int degree = (int) Math.toDegrees(angle);
        if (((v1.x * v2.y) - (v1.y * v2.x)) < 0.0f) {
            degree = 360 - degree;
        }
        if (degree > 360) {
            return degree - 360;
        }
        return degree;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270; any other orientation, a missing tag, or an
     * IOException gives 0, so a failed read looks the same as an upright image.
     */
    public static int getExifRotation(String imgPath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
            }
            return rotation;
        } catch (IOException e) {
            e.printStackTrace();
            return rotation;
        }
    }

    /**
     * Unlike getExifRotation, failures here return -1 so callers can tell them from an upright 0.
     * URIs whose string contains /mnt/sdcard are read as file paths; any other URI is first
     * resolved through the media store's DATA column.
     */
    public static int getExifRotationFromUri(ContentResolver cr, Uri uri) {
        if (cr == null || uri == null) {
            return -1;
        }
        Cursor cursor = null;
        String path = null;
        if (uri.toString().contains("/mnt/sdcard")) {
            path = uri.getPath();
        } else {
            try {
                String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                cursor = cr.query(uri, filePathColumn, null, null, null);
                if (cursor == null) {
                    return -1;
                }
            } catch (SQLiteException error) {
                error.printStackTrace();
                return -1;
            }
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // A result with no rows or no "_data" column has nothing to read, so the cursor is
            // closed and -1 returned.
            if (cursor.getCount() == 0 || columnIndex < 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return -1;
            } else if (cursor.isNull(columnIndex)) {
                if (cursor != null) {
                    cursor.close();
                }
                // A null DATA value still goes on to the EXIF step, with this placeholder string
                // as the path.
                path = "Unknown Jpeg";
            } else {
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (path == null) {
            return -1;
        }
        try {
            int rotation = 0;
            ExifInterface exif = new ExifInterface(path);
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
                return rotation;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * key names the preference file, not the entry; the boolean always goes under
     * PERMISSION_PREF_KEY, and commit writes synchronously, so the value is stored when this
     * returns.
     */
    public static void savePermissionFlag(Context context, String key, boolean permission) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PERMISSION_PREF_KEY, permission);
        editor.commit();
    }

    /**
     * A null context, or a file where the flag was never written, reads as false.
     */
    public static boolean getPermissionFlag(Context context, String key) {
        if (context != null) {
            return context.getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(PERMISSION_PREF_KEY, false);
        }
        return false;
    }

    /**
     * Always returns null, so a caller can write bmp = recycleBitmap(bmp) to free the pixels and
     * drop its reference in one step; a bitmap already recycled is skipped.
     */
    public static Bitmap recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Logs the activity count of up to 10 running tasks through AppLog, one line per task.
     */
    public static void logRunningTasks(Context context) {
        for (ActivityManager.RunningTaskInfo task : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(10)) {
            task.topActivity.getShortClassName();
            AppLog.log("numOfActivities=" + task.numActivities);
        }
    }
}
