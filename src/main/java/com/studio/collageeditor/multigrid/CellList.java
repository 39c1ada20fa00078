/*
 * Holds the image croppers of a multi-cell collage and routes index-based edits through a bounds
 * check, so a bad index gives false or null instead of an exception. A drag runs as startDrag to
 * fix the cell and the start point, then moveDrag for each later position, then resetDrag to end
 * it. moveDrag acts only on the index the drag began on. The drop index and slot are only stored
 * here, with -1 meaning none, and resetDrop clears both. remainingSlots counts free places against
 * MAX_CELLS.
 */
package com.studio.collageeditor.multigrid;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class CellList extends ArrayList<ImageCropper> {
    public static int DEFAULT_SPAN = 2;
    /**
     * Cell limit that remainingSlots counts down from.
     */
    public static int MAX_CELLS = 6;

    // internal configuration
    private final int gapSize;

    // interactive state
    private int activeIndex;

    // dragging state
    private float lastX = 0;
    private float lastY = 0;

    // drop positioning
    private int dropIndex;
    /**
     * Both drop values use -1 for no target, as set by the constructor and resetDrop.
     */
    private int dropSlot;

    @Override
    public ImageCropper remove(int location) {
        // Goes through removeCell, so an out-of-range index returns null instead of throwing.
        return removeCell(location);
    }

    public CellList() {
        gapSize = 4;
        activeIndex = -1;
        lastX = 0.0f;
        lastY = 0.0f;
        dropIndex = -1;
        dropSlot = -1;
    }

    public boolean swap(int first, int second) {
        // Returns false and changes nothing unless both indexes are in range and differ.
        if (!(isValidIndex(first) && isValidIndex(second) && first != second))
            return false;

        int low = Math.min(first, second);
        int high = Math.max(first, second);
        ImageCropper earlier = this.get(low);
        ImageCropper later = this.get(high);
        earlier.restoreBitmap();
        later.restoreBitmap();
        // The higher slot is replaced first so the lower index still points at the same cell: for
        // [A,B,C] and swap(0,2), remove 2 gives [A,B], add A gives [A,B,A], remove 0 gives [B,A],
        // add C gives [C,B,A].
        this.removeCell(high);
        this.add(high, earlier);
        this.removeCell(low);
        this.add(low, later);
        return true;
    }

    /**
     * Drops every cell whose photo item is marked deleted and writes each kept cell's new position
     * into its rotation field. i advances only for a kept cell, because a removal shifts the next
     * cell into slot i.
     */
    private void removeRecycled() {
        int i = 0;
        while (i < size()) {
            ImageCropper cell = get(i);
            if (cell.getPhotoItem().deleted) {
                this.remove(cell);
                continue;
            }
            cell.getPhotoItem().rotation = i;
            i++;
        }
    }

    /**
     * An out-of-range index purges deleted cells and returns false. Otherwise the bitmap is
     * restored, and the result is true only when it exists and is not recycled. Any exception,
     * such as from a missing bitmap, is printed and yields false.
     */
    public boolean hasBitmap(int index) {
        try {
            if (!isValidIndex(index)) {
                removeRecycled();
                return false;
            } else {
                ImageCropper cell = this.get(index);
                cell.restoreBitmap();
                return (cell.getBitmap() != null) & (cell.getBitmap().isRecycled() != true);
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    public boolean startDrag(int index, float x, float y) {
        if (!isValidIndex(index)) {
            return false;
        }

        activeIndex = index;
        lastX = x;
        lastY = y;
        return true;
    }

    public boolean moveDrag(int index, float x, float y) {

        // A different index ends the drag, so a later call for the original cell also returns
        // false until startDrag runs again.
        if (!isValidIndex(activeIndex)) {
            return false;
        }

        if (activeIndex != index) {
            activeIndex = -1;
            return false;
        }

        // Deltas are truncated to int, and lastX/lastY advance only when the crop moves, so small
        // steps add up: three moves of 3 px each shift the crop by 6 px on the second move.
        int deltaX = (int) (x - lastX);
        int deltaY = (int) (y - lastY);

        // Moves of under 5 px on both axes are ignored and leave the last point unchanged.
        if (Math.abs(deltaX) > 4 || Math.abs(deltaY) > 4) {
            lastX = x;
            lastY = y;
            ImageCropper cell = this.get(activeIndex);
            cell.moveCropRect(deltaX, deltaY);
            return true;
        }
        return false;
    }

    public void resetDrag() {
        activeIndex = -1;
        lastX = 0;
        lastY = 0;
    }

    public void zoomCell(int index, int change) {
        // An invalid index is ignored.
        if (isValidIndex(index)) {
            ImageCropper cell = this.get(index);
            cell.zoomCropRect(change);
        }
    }

    public ImageCropper removeCell(int index) {
        if (isValidIndex(index)) {
            // Calls super.remove because remove(int) is overridden to come here, and calling it
            // would recurse.
            return super.remove(index);
        }
        return null;
    }

    /**
     * Releases each cell's resources before emptying the list.
     */
    void recycleAll() {
        for (ImageCropper cell : this) {
            cell.releaseResources();
        }
        this.clear();
    }

    public void releaseCell(int index) {
        if (isValidIndex(index)) {
            ImageCropper cell = this.get(index);
            cell.releaseResources();
        }
    }

    /**
     * Picks the cell with the largest image area, and ties keep the earliest: areas 10, 30, 30
     * give index 1. Returns -1 when the list is empty or no area is above 0.
     */
    public int findBestIndex() {
        int area = 0;
        int bestIndex = -1;
        for (int i = 0; i < this.size(); i++) {
            if (area < this.get(i).getImageArea()) {
                area = this.get(i).getImageArea();
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    public int getDropIndex() {
        return dropIndex;
    }

    public void setDropIndex(int dropIndex) {
        this.dropIndex = dropIndex;
    }

    public int getDropSlot() {
        return dropSlot;
    }

    public void setDropSlot(int dropSlot) {
        this.dropSlot = dropSlot;
    }

    public void resetDrop() {
        dropIndex = -1;
        dropSlot = -1;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public int remainingSlots() {
        // Goes negative if more cells than MAX_CELLS are held.
        return CellList.MAX_CELLS - this.size();
    }

}
