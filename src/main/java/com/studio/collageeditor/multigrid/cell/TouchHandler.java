/*
 * Sorts a stream of MotionEvents into pinch and drag gestures and forwards them to a Listener.
 * Nothing happens until setListener creates the two event snapshots and resets the flags. onTouch
 * then switches between a normal mode and a scaling mode, which starts when a second pointer goes
 * down. In scaling mode it compares the distance between the first two pointers in a baseline copy
 * and in the latest copy of the event. It reports changes above the threshold through onScale.
 * Each copy comes from MotionEvent.obtain and is recycled before it is replaced or dropped.
 */
package com.studio.collageeditor.multigrid.cell;

import android.view.MotionEvent;

public class TouchHandler {

    private boolean scaling;
    /**
     * Set by a single-pointer up in normal mode; only after that are events forwarded to onDrag.
     */
    private boolean tapped;
    /**
     * Set when a scale is reported and cleared by the next forwarded drag; exposed through
     * getScaled.
     */
    private boolean scaled = false;
    /**
     * Minimum change in whole pixels of pointer distance before onScale is called.
     */
    private final float scaleThreshold = 2.0f;
    private EventSnapshot current = null;
    private EventSnapshot previous = null;
    private boolean enabled = true;
    private Listener listener = null;

    public interface Listener {
        boolean onDrag(MotionEvent event);

        void onRelease();

        void onScale(MotionEvent event, int distance);
    }

    private class EventSnapshot {
        public MotionEvent event;
    }

    public boolean onTouch(MotionEvent event) {
        final int action = event.getAction();
        // Both snapshots are null until setListener, so every event before then is ignored.
        if (previous != null && current != null) {
            if (!scaling) {
                // These codes are compared with getAction(), pointer-index bits included, so only
                // these two exact values start a pinch.
                if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN)
                        && event.getPointerCount() >= 2) {
                    recycleSnapshots();
                    // Baseline copy that later distances are measured against.
                    previous.event = MotionEvent.obtain(event);
                    recordCurrent(event);
                    scaling = true;
                    tapped = false;
                } else if (!tapped) {
                    // This up event only sets tapped and is not forwarded itself.
                    if (action == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
                        tapped = true;
                    }
                } else {
                    if (enabled && listener != null) {
                        if (scaled) { // and last was scaling detected
                            scaled = false;
                        }
                        listener.onDrag(event);
                    }
                }
            } else { // Processing and detecting scaling gestures
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() >= 2) {
                            recordCurrent(event);
                            double pdx = previous.event.getX(0) - previous.event.getX(1);
                            double pdy = previous.event.getY(0) - previous.event.getY(1);
                            double cdx = current.event.getX(0) - current.event.getX(1);
                            double cdy = current.event.getY(0) - current.event.getY(1);
                            final int prevDist = (int) Math.sqrt(pdx * pdx + pdy * pdy);
                            final int currentDist = (int) Math.sqrt(cdx * cdx + cdy * cdy);

                            // Distances are truncated to whole pixels: going from 100 to 103
                            // reports onScale with +3, while 100 to 102 reports nothing.
                            if (Math.abs(currentDist - prevDist) > scaleThreshold) {
                                scaled = true;
                                listener.onScale(event, currentDist - prevDist);
                                // The baseline moves only when a change is reported, so a slow
                                // pinch adds up until it passes the threshold.
                                previous.event.recycle();
                                previous.event = MotionEvent.obtain(event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_POINTER_2_UP:
                        // Lifting a finger ends scaling and drops both copies, so the next pinch
                        // takes a fresh baseline.
                        recordCurrent(event);
                        scaling = false;
                        recycleSnapshots();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scaling = false;
                        recycleSnapshots();
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }
            }
        }
        // Every event is reported as consumed, whatever the mode.
        return true;
    }

    public boolean getScaled() {
        return scaled;
    }

    private void recordCurrent(MotionEvent event) {
        // The old copy is recycled before the new one is obtained, so each snapshot holds at most
        // one event.
        if (current.event != null)
            current.event.recycle();
        current.event = MotionEvent.obtain(event);
    }

    /**
     * Either snapshot or its event may be missing; each is recycled only if present and then set
     * to null.
     */
    private void recycleSnapshots() {
        if (previous != null && previous.event != null) {
            previous.event.recycle();
            previous.event = null;
        }
        if (current != null && current.event != null) {
            current.event.recycle();
            current.event = null;
        }
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(Listener listener) {
        // Also resets the gesture flags and starts fresh, empty snapshots.
        this.listener = listener;
        scaling = false;
        tapped = false;
        previous = new EventSnapshot();
        current = new EventSnapshot();
    }

}
