/*
 * Loads one of 25 frame images from the app's assets by index and keeps only the most recently
 * decoded one in a static field. getFrame returns null for index -1. Otherwise the locked
 * loadFrame opens the asset, recycles the previous cached bitmap, decodes the new one into the
 * cache, and closes the stream. Each call therefore invalidates the bitmap that any earlier call
 * returned.
 */
package com.studio.collageeditor.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class FrameLoader {
	private static final String FRAME_DIR = "frame/";
	/**
	 * Shared by all callers; replaced and recycled on every successful load call.
	 */
	private static Bitmap cachedFrame = null;
	private static final String[] FRAME_FILES = { "ic_frames_01.png", "ic_frames_02.png", "ic_frames_03.png", "ic_frames_04.png",
			"ic_frames_05.png", "ic_frames_06.png", "ic_frames_07.png", "ic_frames_08.png", "ic_frames_09.png",
			"ic_frames_10.png", "ic_frames_11.png", "ic_frames_12.png", "ic_frames_13.png", "ic_frames_14.png",
			"ic_frames_15.png", "ic_frames_16.png", "ic_frames_17.png", "ic_frames_18.png", "ic_frames_19.png",
			"ic_frames_20.png", "ic_frames_21.png", "ic_frames_22.png", "ic_frames_23.png", "ic_frames_24.png",
			"ic_frames_25.png" };

	/**
	 * index must be -1 or between 0 and 24. Any other value throws ArrayIndexOutOfBoundsException
	 * when the asset name is built.
	 */
	public static Bitmap getFrame(Context context, int index, int viewWidth) {
		if (index == -1) {
			return null;
		}
		loadFrame(context, index, viewWidth);
		return cachedFrame;
	}

	private static synchronized void loadFrame(Context context, int index, int viewWidth) {
		AssetManager am = context.getAssets();
		// For example, index 0 opens "frame/ic_frames_01.png".
		String assetName = FRAME_DIR + FRAME_FILES[index];
		InputStream inputStream = null;
		try {
			inputStream = am.open(assetName);
		} catch (IOException e) {
			e.printStackTrace();
			inputStream = null;
		}

		// The old frame is recycled before decoding, so holders of the previous return value get a
		// recycled bitmap.
		if (cachedFrame != null) {
			cachedFrame.recycle();
			cachedFrame = null;
		}

		Bitmap frame = null;
		try {
			frame = BitmapFactory.decodeStream(inputStream);
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		cachedFrame = frame;
	}
}
