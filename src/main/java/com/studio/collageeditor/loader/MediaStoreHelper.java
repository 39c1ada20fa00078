/*
 * Builds the MediaStore record for a saved image and tracks whether the last file sync succeeded.
 * insertImage joins the folder and file name, reads the file's size, picks a MIME type from the
 * extension, and inserts the values into the external images table. syncStream forces a stream's
 * data to disk, and setSynced and isSynced share one static flag between saves.
 */
package com.studio.collageeditor.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class MediaStoreHelper {

	/**
	 * Holds the result of the last call to setSynced and is shared across all saves.
	 */
	private static boolean syncSucceeded = false;

	static Uri insertImage(ContentResolver cr, String imgTitle, long dateTaken, Location location, int orientation, String filePath, String fileName, int width, int height) {
		ContentValues values = new ContentValues();
		// Removes one trailing slash, so "/pics/" plus "a.png" becomes "/pics/a.png" rather than
		// "/pics//a.png".
		if (filePath != null && filePath.endsWith("/")) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}
		long fileSize = 0L;
		if (filePath != null && fileName != null) {
			File file = new File(filePath + '/' + fileName);
			// File.length gives 0 for a missing file, so SIZE is 0 when the path does not exist.
			fileSize = file.length();
		}
		if (imgTitle == null) {
			values.put(MediaStore.Images.Media.TITLE, fileName);
		} else {
			values.put(MediaStore.Images.Media.TITLE, imgTitle);
		}
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken);
		// fileName must be non-null here. Any name not ending in ".png", including ".webp", is
		// labeled JPEG.
		if (fileName.endsWith(".png")) {
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		} else {
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		}
		values.put(MediaStore.Images.Media.SIZE, fileSize);
		values.put(MediaStore.Images.Media.ORIENTATION, orientation);
		// Latitude and longitude are added only when a location is given.
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}
		values.put(MediaStore.Images.Media.WIDTH, width);
		values.put(MediaStore.Images.Media.HEIGHT, height);
		if (filePath != null && fileName != null) {
			values.put(MediaStore.Images.Media.DATA, filePath + '/' + fileName);
		}
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	static boolean syncStream(FileOutputStream stream) {
		// A null stream counts as a successful sync, and only an IOException from sync gives
		// false.
		if (stream != null) {
			try {
				stream.getFD().sync();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	static void setSynced(boolean flag) {
		syncSucceeded = flag;
	}

	static boolean isSynced() {
		return syncSucceeded;
	}
}
