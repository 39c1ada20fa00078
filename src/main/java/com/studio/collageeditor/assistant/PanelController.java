/*
 * Nested helpers connect press events and item styling to the panel. PressForwarder turns a press
 * into the ClickAction held by the panel's ListenerHolder. ItemRestorer and ItemDimmer are
 * Runnables that put one item's icon, label and layout into a normal or a dimmed state. The
 * helpers reach the panel only through its listenerHolder and context fields. Because the
 * constructor leaves listenerHolder null, presses do nothing until a holder with a listener is
 * assigned.
 */
package com.studio.collageeditor.assistant;

import android.content.Context;
import android.graphics.Point;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.studio.collageeditor.Gui.ObservableScrollView;
import com.studio.collageeditor.Gui.touch.PressTouchListener;

import java.util.ArrayList;

/**
 * Holds the state of an item panel and the editor's edited flag (setPanelEnabled / isEditing).
 * The other methods are fixed no-ops or return constant values.
 */
public class PanelController {
    private static final int DEFAULT_MARGIN = 12;
    public static final int DEFAULT_SPACING = 16;
    public static final int NO_VALUE = -1;
    private static final boolean ENABLED = true;
    public static final int NONE_ID = -1;
    public static final int ALIGN_LEFT = 4;
    public static final int ALIGN_CENTER = 5;
    private static final int MAX_PROGRESS = 18;
    private static final int MIN_SIZE = 0;
    private LinearLayout container;

    /**
     * Read by PressForwarder on each press; while it is null, presses are ignored.
     */
    ListenerHolder listenerHolder;
    private Menu menu;
    private boolean animating;
    private boolean editing;
    private ArrayList<LinearLayout> itemViews;
    private boolean locked;
    private ArrayList<LinearLayout> pendingViews;
    private ObservableScrollView scrollView;
    private ArrayList<Integer> itemIds;
    /**
     * Handed to every ClickAction that PressForwarder runs.
     */
    Context context;

    /**
     * Only itemViews receives an object. listenerHolder, menu, itemIds, pendingViews and
     * scrollView start as null, so code that reads them must check for null first.
     */
    public PanelController(Context context) {
        this.animating = false;
        this.itemViews = null;
        this.itemIds = null;
        this.scrollView = null;
        this.locked = false;
        this.listenerHolder = null;
        this.menu = null;
        this.pendingViews = null;
        this.context = context;
        this.itemViews = new ArrayList();
    }

    private void clearState() {
    }

    public void dismiss() {
    }

    /**
     * Always returns true, so callers never have to wait on panel state before closing.
     */
    public boolean canClose() {
        return true;
    }

    public void clearAll() {
    }

    private View findItemView(int itemId) {
        return null;
    }

    public Point getItemPoint(int itemId) {
        return null;
    }

    public boolean selectItem(int itemId, boolean selected, boolean animate, PressTouchListener.PressListener listener) {
        return false;
    }

    public void animateItem(boolean enabled, int itemId, int targetId, PressTouchListener.PressListener listener) {
    }

    private boolean isValidRange(int start, int end) {
        return true;
    }

    private boolean matchesView(View view, int itemId) {
        return true;
    }

    /**
     * Reflects the last setPanelEnabled call, and is false until one happens because the field
     * defaults to false.
     */
    public boolean isEditing() {
        return editing;
    }

    public void setPanelEnabled(boolean enable) {
        editing = enable;
    }

    public void removeItem(int itemId) {
    }

    public void moveItem(int position) {
    }

    private void updateLayout() {
    }

    private void buildViews() {
    }

    private void recycleViews() {
    }

    private void scrollToTop() {
    }

    public void showPanel() {
    }

    public void hidePanel() {
    }

    public void enableTouch() {
    }

    private void measureItems() {
    }

    private void layoutItems() {
    }

    public void startAnimation() {
    }

    private void updateButtons(LinearLayout layout, ImageView icon, TextView label, boolean enabled) {
    }

    public void onItemClick(View v) {
    }

    public void finishAnimation() {
    }

    public boolean isClickable(View v) {
        return false;
    }

    public void setVisibilityState(boolean visible, boolean animate) {
    }

    public void refreshPanel() {
    }

    private void commitChanges() {
    }

    /**
     * Returns a fresh empty list on each call rather than the itemViews field, so changes to the
     * result never reach the panel.
     */
    public ArrayList<LinearLayout> getItemViews() {
        return new ArrayList<>();
    }

    public Menu getMenu() {
        return null;
    }

    public void setMenu(Menu menu) {
    }

    public boolean hasMenu() {
        return true;
    }

    public void setLocked(boolean locked) {
    }

    /**
     * Wraps the single ClickAction a press triggers. Its constructor is private, so only
     * PanelController code can create one, and listener starts as null.
     */
    class ListenerHolder {
        private ClickAction listener;

        private ListenerHolder() {
            listener = null;
        }

        public ClickAction getListener() {
            return listener;
        }
    }

    /**
     * Receives the panel's Context when a press is forwarded.
     */
    interface ClickAction {
        void onAction(Context context);
    }

    /**
     * Static, so it holds only the panel passed in. It reads listenerHolder at press time, so a
     * holder assigned after construction is still seen.
     */
    private static class PressForwarder implements PressTouchListener.PressListener {
        final PanelController panel;

        PressForwarder(PanelController panel) {
            this.panel = panel;
        }

        @Override
        public void onPress(View view) {
            // Either the holder or its listener may be null, and either one makes the press a
            // no-op.
            if(this.panel.listenerHolder != null) {
                PanelController.ClickAction action = this.panel.listenerHolder.getListener();
                if(action != null) {
                    action.onAction(this.panel.context);
                }
            }

        }

        /**
         * Touch forwarding and long presses are ignored; only a completed press triggers the
         * action.
         */
        @Override
        public void onTouchForward(View view, MotionEvent event) {
        }

        @Override
        public void onLongPress(View view) {
        }
    }

    /**
     * Puts an item back to its normal look: full opacity (255), label enabled, and the layout
     * focusable with the given enabled flag. Each view may be null and is then skipped.
     */
    private static class ItemRestorer implements Runnable {
        final PanelController panel;
        final ImageView icon;
        final TextView label;
        final LinearLayout layout;
        final boolean enabled;

        ItemRestorer(PanelController panel, ImageView icon, TextView label, LinearLayout layout, boolean enabled) {
            this.panel = panel;
            this.icon = icon;
            this.label = label;
            this.layout = layout;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            if(icon != null) {
                icon.setAlpha(255);
            }

            if(label != null) {
                // The label is enabled no matter what the enabled flag says; that flag governs
                // only the layout.
                label.setEnabled(true);
            }

            if(layout != null) {
                layout.setEnabled(enabled);
                layout.setFocusable(true);
            }

        }
    }

    /**
     * Counterpart of ItemRestorer. It dims the icon, disables the label and makes the layout
     * non-focusable.
     */
    private static class ItemDimmer implements Runnable {
        final PanelController panel;
        final ImageView icon;
        final TextView label;
        final LinearLayout layout;
        final boolean enabled;

        ItemDimmer(PanelController panel, ImageView icon, TextView label, LinearLayout layout, boolean enabled) {
            this.panel = panel;
            this.icon = icon;
            this.label = label;
            this.layout = layout;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            if(icon != null) {
                // An alpha of 102 out of 255 is 40 percent opacity.
                icon.setAlpha(102);
            }

            if(label != null) {
                label.setEnabled(false);
            }

            // Unlike the icon and label, the layout is used without a null check, so it must be
            // non-null.
            layout.setEnabled(enabled);
            layout.setFocusable(false);
        }
    }
}
