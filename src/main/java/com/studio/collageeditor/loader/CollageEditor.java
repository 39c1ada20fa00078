/*
 * Keeps the editing state of one image in a single EditState. load takes a bitmap in mode 5 or 7,
 * copies its full-resolution pixels, allocates a per-pixel mask, and then prepareScaledImage
 * builds a downscaled working copy: three same-size pixel arrays plus an editable bitmap. The
 * downscale factor is stored in baseMatrix, and getEndMatrix chains it with the transform and
 * overlay matrices. setSourcePath only records a path and swaps in a mutable copy of the bitmap.
 * In both methods any other mode leaves the state untouched, and reset frees the state so the
 * getters fall back to their defaults.
 */
package com.studio.collageeditor.loader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.studio.collageeditor.assistant.ImageTransform;
import com.studio.collageeditor.util.CollageUtils;

/**
 * Holds one image being edited. After release the state is gone, and the getters return 0 or null
 * (getCurrentMatrix an identity matrix).
 */
public class CollageEditor implements ImageTransform {
	/**
	 * Null only after reset; every getter checks it so it can return its default instead.
	 */
	private EditState state;

	public CollageEditor() {
		state = new EditState();
	}

	@Override
	public void reset() {
		// releaseState drops the pixel arrays first. recycle must then run while state is still
		// set, because it reaches editBitmap through CollageEditor.this.state, so state is nulled
		// last.
		releaseState();
		state.recycle();
		state = null;
	}

	private void releaseState() {
		if (state != null) {
			clearPixels(state);
			clearState(state);
		}
	}

	/**
	 * Needs state.source to be set. It recycles that bitmap and clears it, so this can run only
	 * once per load.
	 */
	private void prepareScaledImage() {
		int incr = 1;
		int pixelCount = state.sourceWidth * state.sourceHeight;
		int maxSize = 2000000;
		// pick a divisor from the largest power of two that still leaves more pixels than the limit
		if (pixelCount > maxSize) {
			// For a 4000x3000 source (12,000,000 pixels) the loop tries divisors 1, 2 and 4 (12M,
			// 6M and 3M are all above 2M) and stops at 8 (1.5M), which leaves nextPower at 4.
			int nextPower = 1;
			for (int divisor = 1; pixelCount / divisor > maxSize; divisor *= 2) {
				nextPower = divisor;
			}
			incr = nextPower;
			// Adding one makes the divisor 5 in that example. It is applied to each side, so
			// 4000x3000 becomes 800x600 (480,000 pixels). A 2,500,000-pixel source gets 1 + 1 = 2,
			// which halves each side.
			incr++;
		}

		// Sources at or under 2,000,000 pixels keep incr = 1, so they are copied at full size.
		float baseScale = 1.0f / incr;
		state.scaledWidth = (int) (state.sourceWidth * baseScale);
		state.scaledHeight = (int) (state.sourceHeight * baseScale);
		pixelCount = state.scaledWidth * state.scaledHeight;
		state.scaledPixels = new int[pixelCount];
		state.displayPixels = new int[pixelCount];
		// The filtered scale works from the full-size source, which is why the source is recycled
		// only after this call and the getPixels that follows.
		Bitmap scaled = Bitmap.createScaledBitmap(state.source, state.scaledWidth, state.scaledHeight, true);
		scaled.getPixels(state.scaledPixels, 0, state.scaledWidth, 0, 0, state.scaledWidth, state.scaledHeight);
		state.editBitmap = CollageUtils.recycleBitmap(state.editBitmap);
		// editBitmap is a separate mutable copy, so the temporary scaled bitmap can be recycled
		// below without affecting it.
		state.editBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
		state.workPixels = null;

		// workPixels stays null if this allocation fails. The copy below is then skipped, and
		// callers of workPixels must allow for null.
		try {
			state.workPixels = new int[pixelCount];
		} catch (OutOfMemoryError ofm) {
			ofm.printStackTrace();
		}

		if (state != null) {
			if (state.scaledPixels != null) {
				if (state.workPixels != null) {
					System.arraycopy(state.scaledPixels, 0, state.workPixels, 0, state.scaledPixels.length);
				}
			}
		}

		// The full-size bitmap is released here. From now on only pixels (from load) and the
		// scaled arrays hold image data.
		state.source.recycle();
		state.source = null;
		scaled.recycle();
		// baseMatrix maps source coordinates to scaled ones, for example source point (1000,500)
		// becomes (200,100) at scale 0.2.
		state.baseMatrix.reset();
		state.baseMatrix.postScale(baseScale, baseScale);

		CollageUtils.recycleBitmap(state.thumbnail);

		if (state != null) {
			// displayPixels starts as an exact copy of the scaled pixels.
			System.arraycopy(state.scaledPixels, 0, state.displayPixels, 0, state.scaledPixels.length);
		}
	}

	private void clearPixels(CollageEditor.EditState editState) {
		if (editState.pixels != null) {
			state.pixels = null;
		}
	}

	/**
	 * Leaves the Rects, the other matrices and the bitmaps to EditState.recycle.
	 */
	private void clearState(CollageEditor.EditState editState) {
		editState.mask = null;
		editState.scaledPixels = null;
		editState.displayPixels = null;
		editState.workPixels = null;
		editState.baseMatrix = null;
		editState.pixels = null;
	}

	/**
	 * For a Uri it queries the content resolver and checks that the row has a MediaStore DATA
	 * column. The cursor is closed both on the early return for a missing column and on the normal
	 * path. A null context or path does nothing.
	 */
	private void validateUri(Context context, Object imagePath) {
		Cursor cur = null;

		if (context != null && imagePath != null) {
			if (imagePath instanceof Uri) {
				if (context.getContentResolver() != null) {
					cur = context.getContentResolver().query((Uri) imagePath, null, null, null, null);
				}
				if (cur != null) {
					if (cur.moveToFirst()) {
						if (cur.getCount() > 0) {
							try {
								int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								int count = cur.getColumnCount();
							} catch (IllegalArgumentException ilg) {
								cur.close();
								return;
							}
						}
					}
				}
				if (cur != null) {
					cur.close();
				}
			} else if (imagePath instanceof String) {

			}
		}
	}

	@Override
	public void load(Context context, Bitmap image, Uri uri, int currentMode) {
		// A null state (after reset) or a mode other than 5 or 7 makes this a no-op. image must be
		// non-null, since its size is read directly.
		if (state != null) {
			switch (currentMode) {
			case 5:
			case 7:
				state.source = image;
				state.path = null;
				state.sourceWidth = state.source.getWidth();
				state.sourceHeight = state.source.getHeight();
				validateUri(context, uri);
				state.path = null;
				state.sourceWidth = image.getWidth();
				state.sourceHeight = image.getHeight();

				try {
					state.pixels = null;
					// One int per source pixel, so a 4000x3000 image needs 12,000,000 entries
					// before any downscaling.
					state.pixels = new int[state.sourceWidth * state.sourceHeight];
					state.source.getPixels(state.pixels, 0, state.sourceWidth, 0, 0, state.sourceWidth, state.sourceHeight);
					// Set as left = width, top = height, right = 0, bottom = 0, so the rectangle
					// starts inverted and therefore counts as empty.
					state.bounds.set(state.sourceWidth, state.sourceHeight, 0, 0);
					if (state.mask != null) {
						state.mask = null;
					}
					// Holds one byte per full-resolution pixel, the same count as pixels.
					state.mask = new byte[state.sourceWidth * state.sourceHeight];
				} catch (NullPointerException noPoint) {
				}

				// Runs even if the allocation above was skipped by the caught exception, and it
				// needs state.source to be non-null.
				prepareScaledImage();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Copies image into a mutable ARGB_8888 bitmap and recycles the one passed in. Unlike
	 * load, it keeps the path and builds no scaled pixels.
	 */
	public void setSourcePath(Context context, Bitmap image, String path, boolean isLocalImage, String imagePath, int currentMode) {
		if (state != null) {
			switch (currentMode) {
			case 5:
			case 7:
				state.path = null;
				state.path = path;
				// Here the path is a String, which validateUri only checks for null and type.
				validateUri(context, path);
				state.sourceWidth = image.getWidth();
				state.sourceHeight = image.getHeight();
				state.source = CollageUtils.recycleBitmap(state.source);
				state.source = image.copy(Bitmap.Config.ARGB_8888, true);
				image.recycle();
				state.bounds.set(state.sourceWidth, state.sourceHeight, 0, 0);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Zeroing the sizes is what makes getSourceWidth and getSourceHeight return 0 after release.
	 */
	private void resetState() {
		state.pixels = null;
		state.mask = null;
		state.sourceWidth = 0;
		state.sourceHeight = 0;
	}

	@Override
	public Matrix getStartMatrix() {
		Matrix matrix = null;
		if (state != null) {
			matrix = state.transform;
		}
		return matrix;
	}

	@Override
	public Matrix getEndMatrix() {
		Matrix matrix = null;
		if (state != null) {
			matrix = new Matrix();
			Matrix cropTransform = getStartMatrix();
			if (state.baseMatrix != null) {
				matrix.set(state.baseMatrix);
			}
			if (cropTransform != null) {
				matrix.postConcat(cropTransform);
			}
			if (state.overlayMatrix != null) {
				matrix.postConcat(state.overlayMatrix);
			}
		}
		return matrix;
	}

	@Override
	public Matrix getCurrentMatrix() {
		// Unlike getStartMatrix, this returns a fresh copy, so changing it never touches the
		// overlay.
		Matrix matrix = new Matrix();
		if (state != null && state.overlayMatrix != null) {
			matrix.set(state.overlayMatrix);
		}
		return matrix;
	}

	@Override
	public String getSourcePath() {
		String path = null;
		if (state != null) {
			path = state.path;
		}
		return path;
	}

	@Override
	public int getSourceWidth() {
		int value = 0;
		if (state != null) {
			value = state.sourceWidth;
		}
		return value;
	}

	@Override
	public int getSourceHeight() {
		int value = 0;
		if (state != null) {
			value = state.sourceHeight;
		}
		return value;
	}

	@Override
	public Rect getCropRect() {
		Rect rect = null;
		if (state != null) {
			rect = state.cropRect;
		}
		return rect;
	}

	@Override
	public int getScaledWidth() {
		int value = 0;
		if (state != null) {
			value = state.scaledWidth;
		}
		return value;
	}

	@Override
	public int getScaledHeight() {
		int value = 0;
		if (state != null) {
			value = state.scaledHeight;
		}
		return value;
	}

	/**
	 * Inner class so that recycle can reach the outer editor's state and resetState.
	 */
	private class EditState {
		private String path;
		private Bitmap source;
		private int[] pixels;
		// pixels : source image pixel
		private byte[] mask;
		// mask : mask of cliping image
		private int[] scaledPixels;
		/**
		 * scaledPixels, workPixels and displayPixels all have scaledWidth * scaledHeight entries
		 * once prepareScaledImage has run.
		 */
		private int[] workPixels;
		private int[] displayPixels;
		private Bitmap thumbnail;
		private Bitmap editBitmap;
		private int sourceWidth;
		private int sourceHeight;
		private int scaledWidth;
		private int scaledHeight;
		private Rect cropRect;
		private Rect bounds;
		/**
		 * Only prepareScaledImage sets this, to the source-to-scaled scale. Until then it is the
		 * identity.
		 */
		private Matrix baseMatrix;
		private Matrix overlayMatrix;
		private Matrix transform;
		private Path clipPath;

		public EditState() {
			path = null;
			source = null;
			pixels = null;
			mask = null;
			scaledPixels = null;
			displayPixels = null;
			workPixels = null;
			thumbnail = null;
			editBitmap = null;
			sourceWidth = 0;
			sourceHeight = 0;
			scaledWidth = 0;
			scaledHeight = 0;
			cropRect = new Rect();
			bounds = new Rect();
			baseMatrix = new Matrix();
			overlayMatrix = new Matrix();
			transform = new Matrix();
			clipPath = new Path();
			new Matrix();
		}

		/**
		 * Releases the bitmaps and drops every reference, so the editor can only be used again
		 * through a new instance.
		 */
		public void recycle() {
			cropRect = null;
			bounds = null;
			scaledPixels = null;
			displayPixels = null;
			workPixels = null;
			baseMatrix = null;
			overlayMatrix = null;
			transform = null;
			if (clipPath != null) {
				clipPath.reset();
				clipPath = null;
			}
			source = CollageUtils.recycleBitmap(source);
			thumbnail = CollageUtils.recycleBitmap(thumbnail);
			// Goes through the outer field rather than its own, so it assumes it is the editor's
			// current state.
			CollageEditor.this.state.editBitmap = CollageUtils.recycleBitmap(CollageEditor.this.state.editBitmap);
			resetState();
			path = null;
			System.gc();
		}
	}
}
