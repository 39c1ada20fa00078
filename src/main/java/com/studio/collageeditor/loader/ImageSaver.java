/*
 * Writes a bitmap to a file and registers it with the media store. The folder is created if
 * missing, and the bitmap is compressed at quality 100 into the file. MediaStoreHelper syncs the
 * stream to disk and records whether that worked. The method then inserts a MediaStore row and
 * broadcasts a media scan. It returns the content Uri, or a file Uri when the insert yields none,
 * and null for a null bitmap or any failure along the way.
 */
package com.studio.collageeditor.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.studio.collageeditor.hoa_code.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {
	public static Uri saveBitmap(Context context, String imgTitle, String path, String name, Bitmap bitmap, Bitmap.CompressFormat format) {
		Uri uri = null;
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			DebugLog.log("w=" + w + "_h=" + h);
			File file = new File(path, name);
			File filePath = new File(path);
			// A folder that cannot be created makes the save fail with null before any file is
			// opened.
			if (!filePath.exists()) {
				try {
					if (!filePath.mkdirs()) {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(format, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
				return null;
			}

			// Syncing happens before close, so the file's bytes are on disk before the media store
			// reads its size.
			boolean synced = MediaStoreHelper.syncStream(fos);

			try {
				fos.close();
			} catch (Exception error) {
				error.printStackTrace();
				return null;
			}

			// The result is kept in a static flag, so only the most recent save's outcome can be
			// read back.
			if (synced) {
				MediaStoreHelper.setSynced(true);
			} else {
				MediaStoreHelper.setSynced(false);
			}

			long dateTaken = System.currentTimeMillis();
			try {
				ContentResolver resolver = context.getContentResolver();
				// Passing a null title makes the row's title fall back to the file name.
				uri = MediaStoreHelper.insertImage(resolver, null, dateTaken, null, 0, path, name, w, h);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				if (uri != null) {
					return uri;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Reached when insert returns null, so callers still get a Uri pointing at the saved
			// file.
			return Uri.fromFile(file);
		}
		return uri;
	}
}
