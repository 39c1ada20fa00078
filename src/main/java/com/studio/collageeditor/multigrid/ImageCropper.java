/*
 * Holds one photo's bitmap and a crop rectangle in bitmap pixels, and keeps that rectangle inside
 * the bitmap while it is zoomed and moved. setBitmap or restoreBitmap must come first: they record
 * the bitmap size as the limit and image bounds and reset the crop to a centred half-size
 * rectangle. setCropRect shrinks an oversized rectangle and shifts it back inside, zoomCropRect
 * grows or shrinks it symmetrically and undoes any step that leaves the allowed zoom range, and
 * moveCropRect drags it. getZoomScale and the move path read the image bounds, so they need a
 * bitmap to have been set.
 */
package com.studio.collageeditor.multigrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.util.CollageUtils;

public class ImageCropper {
	final private float minZoom = 1.0f;
	final private float maxZoom = 3.0f;
	final private float defaultZoom = 1.0f;

	private PhotoRetouching.PhotoItem photoItem = null;
	private Bitmap bitmap = null;
	private int maxWidth = 0;
	private int maxHeight = 0;

	private Rect imageBounds = null;
	private Rect cropRect = null;

	/**
	 * The initial crop covers half the bitmap's width and height.
	 */
	private static final float HALF_SCALE = 0.5f;

	public ImageCropper(Context context) {

	}

	public Rect getCropRect() {
		return cropRect;
	}

	public void setCropRect(Rect cropRect) {
		this.cropRect = clampToBounds(cropRect);
	}

	/**
	 * Changes and returns the same Rect object and fixes overflow by shifting, not shrinking: with
	 * bounds 0..100, a rectangle at 90..120 gets offset -20 and becomes 70..100. It is resized
	 * first, so it fits once shifted.
	 */
	private Rect clampToBounds(Rect cropRect) {
		cropRect = limitSize(cropRect);
		if (imageBounds != null && !imageBounds.contains(cropRect)) {
			if (cropRect.left < 0) {
				cropRect.right = cropRect.right - cropRect.left;
				cropRect.left = 0;
			}
			if (cropRect.right > imageBounds.right) {
				int offset = imageBounds.right - cropRect.right;
				cropRect.left = cropRect.left + offset;
				cropRect.right = cropRect.right + offset;
			}
			if (cropRect.top < 0) {
				cropRect.bottom = cropRect.bottom - cropRect.top;
				cropRect.top = 0;
			}
			if (cropRect.bottom > imageBounds.bottom) {
				int offset = imageBounds.bottom - cropRect.bottom;
				cropRect.top = cropRect.top + offset;
				cropRect.bottom = cropRect.bottom + offset;
			}
		}
		return cropRect;
	}

	/**
	 * Scales the rectangle down about its top-left corner while keeping its aspect ratio. With a
	 * 100x80 limit, a 200x100 rectangle becomes 100x50 and then passes the height check. w and h
	 * are read before any change, so the height step uses the original ratio.
	 */
	private Rect limitSize(Rect cropRect) {
		float w = cropRect.width();
		float h = cropRect.height();
		if (cropRect.width() > maxWidth) {
			float dw = maxWidth;
			float dh = dw * h / w;
			cropRect.set(cropRect.left, cropRect.top, (int) (cropRect.left + dw),
					(int) (cropRect.top + dh));
		}
		if (cropRect.height() > maxHeight) {
			float dh = maxHeight;
			float dw = dh * w / h;
			cropRect.set(cropRect.left, cropRect.top, (int) (cropRect.left + dw),
					(int) (cropRect.top + dh));
		}
		return cropRect;
	}

	/**
	 * The origin is always 0,0; the bounds are rewritten only when the bitmap size differs from
	 * them.
	 */
	private void updateImageBounds() {
		if (imageBounds == null) {
			imageBounds = new Rect();
		}
		if (bitmap.getWidth() != imageBounds.width()
				|| bitmap.getHeight() != imageBounds.height()) {
			imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	/**
	 * Centres a rectangle of half the bitmap size: a 400x300 bitmap gets 200x150 at (100,75).
	 */
	private void resetCropRect() {
		int width = (int) (maxWidth * HALF_SCALE);
		int height = (int) (maxHeight * HALF_SCALE);
		int x = (maxWidth - width) / 2;
		int y = (maxHeight - height) / 2;
		if (cropRect == null) {
			cropRect = new Rect();
		}
		cropRect.set(x, y, x + width, y + height);
	}

	public PhotoRetouching.PhotoItem getPhotoItem() {
		return photoItem;
	}

	public void setPhotoItem(PhotoRetouching.PhotoItem photoItem) {
		this.photoItem = photoItem;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * A null bitmap is ignored. The previous bitmap and the item's bitmap are recycled before a
	 * mutable ARGB_8888 copy is stored and shared with the photo item, so the caller keeps its own
	 * bitmap. The crop is reset only when the size changes, so a same-size replacement keeps the
	 * current crop.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (this.bitmap != null) {
				this.bitmap = CollageUtils.recycleBitmap(this.bitmap);
				this.photoItem.bitmap = CollageUtils.recycleBitmap(this.photoItem.bitmap);
			}
			this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			this.photoItem.bitmap = this.bitmap;
			if (bitmap != null && (maxWidth != this.bitmap.getWidth()
					|| maxHeight != this.bitmap.getHeight())) {
				maxWidth = this.bitmap.getWidth();
				maxHeight = this.bitmap.getHeight();
				updateImageBounds();
				resetCropRect();
			}

		}
	}

	/**
	 * Takes the photo item's bitmap as it is, without copying, and always resets the crop when one
	 * is present.
	 */
	public void restoreBitmap() {
		if (photoItem != null) {
			bitmap = photoItem.bitmap;
			if (bitmap != null) {
				maxWidth = bitmap.getWidth();
				maxHeight = bitmap.getHeight();
				updateImageBounds();
				resetCropRect();
			}
		}
	}

	/**
	 * Recycles this bitmap and the item's bitmap and thumbnail and drops the item, so any later
	 * call that reads the item needs a new one set first.
	 */
	public void releaseResources() {
		bitmap = CollageUtils.recycleBitmap(bitmap);
		if (photoItem != null) {
			photoItem.bitmap = CollageUtils.recycleBitmap(photoItem.bitmap);
			photoItem.thumbnail = CollageUtils.recycleBitmap(photoItem.thumbnail);
			photoItem.source = null;
			photoItem.overlay = null;
		}
		photoItem = null;
	}

	/**
	 * The smaller of the two size ratios: bounds of 400x300 with a 200x150 crop give 2.0.
	 */
	public float getZoomScale() {
		return Math.min((float) imageBounds.width() / cropRect.width(),
				(float) imageBounds.height() / cropRect.height());
	}

	/**
	 * A positive change shrinks the crop, zooming in, by change px on each side horizontally, and
	 * vertically by change scaled by the aspect ratio with integer division. A 200x150 crop with
	 * change 10 gets dy 7 and becomes 180x136.
	 */
	void zoomCropRect(int change) {
		if (cropRect != null) {
			int dy = change * cropRect.height() / cropRect.width();
			float left = cropRect.left + change * 1.0f;
			float right = cropRect.right - change * 1.0f;
			float top = cropRect.top + dy * 1.0f;
			float bottom = cropRect.bottom - dy * 1.0f;

			Rect oldRect = new Rect(cropRect);

			setCropRect(new Rect((int) left, (int) top, (int) right, (int) bottom));

			// Puts the old rectangle back when the step would go past 3x or down to 1x or below.
			if (getZoomScale() > maxZoom || getZoomScale() <= minZoom) {
				cropRect = oldRect;
			}
		}
	}

	/**
	 * Subtracts the deltas, so the rectangle moves opposite to the given offset, then shifts it
	 * back inside the bounds without resizing.
	 */
	void moveCropRect(int dx, int dy) {
		if (cropRect != null) {
			int left = cropRect.left - dx;
			int right = cropRect.right - dx;
			int top = cropRect.top - dy;
			int bottom = cropRect.bottom - dy;
			cropRect = constrainRect(left, top, right, bottom);
		}
	}

	/**
	 * Works like the shifting part of clampToBounds but builds a new Rect and checks left and top
	 * before right and bottom.
	 */
	private Rect constrainRect(int left, int top, int right, int bottom) {
		if (left < 0) {
			right = right - left;
			left = 0;
		}
		if (top < 0) {
			bottom = bottom - top;
			top = 0;
		}
		if (right > imageBounds.right) {
			int dx = imageBounds.right - right;
			left = left + dx;
			right = right + dx;
		}
		if (bottom > imageBounds.bottom) {
			int dy = imageBounds.bottom - bottom;
			top = top + dy;
			bottom = bottom + dy;
		}
		return new Rect(left, top, right, bottom);
	}

	public Uri getImageUri() {
		return photoItem.getUri();
	}

	/**
	 * Pixel count of the current bitmap, taken from the stored width and height.
	 */
	public int getImageArea() {
		return maxWidth * maxHeight;
	}

	public int getImageWidth() {
		return maxWidth;
	}

	public int getImageHeight() {
		return maxHeight;
	}
}
