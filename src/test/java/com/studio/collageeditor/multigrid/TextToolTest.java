/*
 * Drives the editor's text tool under Robolectric with native graphics, on a fresh editor from
 * openEditor(2) for each test. Taps and touches are dispatched straight to views, and toolbar
 * actions go through the menu. The paused main looper is then advanced so that click handlers,
 * fragment transactions and posted work finish before the asserts. Results are read back by
 * reflection through field: editMode's overlayViews list, and each bubble's text, paint and
 * matrix.
 */
package com.studio.collageeditor.multigrid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.fragment.TextEditFragment;
import com.studio.collageeditor.util.sticker.view.BubbleTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import static com.studio.collageeditor.EditorTestSupport.awaitAnimation;
import static com.studio.collageeditor.EditorTestSupport.field;
import static com.studio.collageeditor.EditorTestSupport.openEditor;
import static com.studio.collageeditor.EditorTestSupport.save;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text tool from an open editor: its editor fragment, the text bubble it leaves on the
 * collage, and that bubble in the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {
    /**
     * Kept beside the activity so tests can drive the lifecycle (pause and resume, configuration
     * change).
     */
    private ActivityController<MultiGridActivity> controller;
    private MultiGridActivity activity;

    /**
     * Runs before every test, so each one starts with an empty overlay list; the first test relies
     * on this when it expects exactly one overlay.
     */
    @Before
    public void open() throws Exception {
        controller = openEditor(2);
        activity = controller.get();
    }

    /**
     * Moves the main looper's clock on 500 ms and runs every task due in that window, including
     * delayed ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * One pointer, with down time and event time both now and metaState 0; the coordinates are in
     * v's own space because the event goes straight to v. The event is recycled because obtain
     * takes it from a shared pool.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle();
    }

    /** A touch on the window at a point of the view. */
    private void touchAt(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        touch(activity.getWindow().getDecorView(), action, at[0] + x, at[1] + y);
    }

    /**
     * Index i counts the rows the RecyclerView currently has attached, not adapter positions, so
     * the list must already be laid out.
     */
    private View item(int recycler, int i) {
        return ((ViewGroup) ((RecyclerView) activity.findViewById(recycler)).getChildAt(i)).getChildAt(0);
    }

    /**
     * Runs the item's handler as a click would; flags 0 means no extra behaviour.
     */
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Null once the text fragment has been removed from its container.
     */
    private Fragment textFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_edittext_layout);
    }

    /**
     * Two reflective reads, editMode and then its overlayViews, so the element type is not
     * checked.
     */
    private List<?> overlays() throws Exception {
        return (List<?>) field(field(activity, "editMode"), "overlayViews");
    }

    /** Text tool, fourth texture: the text editor's field. */
    private EditText openTextEditor() {
        tap(activity.findViewById(R.id.main_button_layout).findViewById(506462214));
        tap(activity.findViewById(511705088 + 3));
        return (EditText) activity.findViewById(R.id.ed_effect);
    }

    /**
     * Takes the last overlay as the new bubble, which holds only if saving appends to
     * overlayViews.
     */
    private BubbleTextView addText(String text) throws Exception {
        openTextEditor().setText(text);
        menu(R.id.menu_save_text);
        return (BubbleTextView) overlays().get(overlays().size() - 1);
    }

    @Test
    public void textEditorOpensFromTheToolStylesTheTextAndPutsItOnTheCollage() throws Exception {
        EditText edit = openTextEditor();
        assertTrue(textFragment() instanceof TextEditFragment && textFragment().isVisible());
        edit.setText("Hello");
        Typeface before = edit.getTypeface();
        // Picks the third font row; the check needs a different Typeface object afterwards, not
        // just a different look.
        item(R.id.rv_fonts, 2).performClick();
        assertNotSame(before, edit.getTypeface());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Lets the tab switch lay out the color lists before item() reads their rows.
        idle();
        item(R.id.rv_colors, 4).performClick();
        int red = activity.getResources().getColor(R.color.red_e73a3d);
        assertEquals(red, edit.getCurrentTextColor());
        item(R.id.rv_colors_background, 0).performClick();
        // The background color is expected as a color filter on the field's background drawable,
        // not as a new drawable.
        assertNotNull(edit.getBackground().getColorFilter());
        tabs.getTabAt(2).select();
        idle();
        item(R.id.rv_colors_shadow, 1).performClick();
        SeekBar size = (SeekBar) activity.findViewById(R.id.seekbar_size_shadow);
        // Drags the thumb from the left edge to the middle of the bar, so progress goes above zero
        // and a nonzero shadow radius follows.
        float y = size.getHeight() / 2f;
        touch(size, MotionEvent.ACTION_DOWN, 0, y);
        touch(size, MotionEvent.ACTION_MOVE, size.getWidth() / 2f, y);
        touch(size, MotionEvent.ACTION_UP, size.getWidth() / 2f, y);
        assertTrue(edit.getShadowRadius() > 0);
        assertEquals(activity.getResources().getColor(R.color.black_555555), edit.getShadowColor());

        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_save_text).isVisible());
        menu(R.id.menu_save_text);
        // Saving must remove the fragment as well as add the bubble.
        assertNull(textFragment());
        assertEquals(1, overlays().size());
        BubbleTextView bubble = (BubbleTextView) overlays().get(0);
        assertEquals("Hello", field(bubble, "text"));
        assertSame(field(field(activity, "editMode"), "editorLayout"), bubble.getParent());
        // The bubble's paint must carry the field's color, the very same Typeface object and a
        // shadow layer.
        Paint paint = (Paint) field(bubble, "textPaint");
        assertEquals(red, paint.getColor());
        assertSame(edit.getTypeface(), paint.getTypeface());
        assertTrue(paint.getShadowLayerRadius() > 0);
    }

    @Test
    public void textOnTheCollageDragsAndDeletes() throws Exception {
        BubbleTextView bubble = addText("Hello");
        // Back in the editor (from another screen) its grid is attached again: the text stays on top.
        controller.pause().resume();
        idle();
        float[] after = dragAndCheck(bubble);
        // The delete handle sits on the content's top-left corner.
        touchAt(bubble, MotionEvent.ACTION_DOWN, after[Matrix.MTRANS_X], after[Matrix.MTRANS_Y]);
        touchAt(bubble, MotionEvent.ACTION_UP, after[Matrix.MTRANS_X], after[Matrix.MTRANS_Y]);
        assertTrue(overlays().isEmpty());
        assertNull(bubble.getParent());
    }

    /** Drags the bubble from its middle by (40, 20) through the window; its matrix after. */
    private float[] dragAndCheck(BubbleTextView bubble) throws Exception {
        // The live matrix of the bubble; getValues copies into the array, so before keeps the
        // starting values.
        Matrix matrix = (Matrix) field(bubble, "matrix");
        float[] before = new float[9];
        matrix.getValues(before);
        float cx = bubble.getWidth() / 2f, cy = bubble.getHeight() / 2f;
        // Two moves, each of half the distance, then up; a 0.5 px tolerance means the drag
        // translates the bubble 1:1 with no scaling.
        touchAt(bubble, MotionEvent.ACTION_DOWN, cx, cy);
        touchAt(bubble, MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        touchAt(bubble, MotionEvent.ACTION_MOVE, cx + 40, cy + 20);
        touchAt(bubble, MotionEvent.ACTION_UP, cx + 40, cy + 20);
        float[] after = new float[9];
        matrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.5f);
        return after;
    }

    /** The bubble is on screen in the editor's layout, above its edit view. */
    private void assertAboveCollage(BubbleTextView bubble) {
        View edit = activity.findViewById(R.id.editview);
        ViewGroup layout = (ViewGroup) edit.getParent();
        assertTrue(bubble.isAttachedToWindow());
        assertSame(layout, bubble.getParent());
        // A higher child index is drawn later, so the bubble is painted over the edit view.
        assertTrue(layout.indexOfChild(bubble) > layout.indexOfChild(edit));
    }

    @Test
    public void textStaysAboveTheCollageAfterShuffleSwapAndTurn() throws Exception {
        BubbleTextView bubble = addText("Hello");
        tap(activity.findViewById(R.id.middle_button));
        awaitAnimation(activity);
        assertAboveCollage(bubble);

        View edit = activity.findViewById(R.id.editview);
        GridRectList grid = (GridRectList) field(activity, "layoutList");
        // Source and target cells come from the activity's layoutList and are touched in
        // editview's coordinates.
        RectF from = grid.getCellRect(0), to = grid.getCellRect(1);
        touch(edit, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        // Holds the press past the long-press timeout, plus 100 ms, so the long press fires before
        // any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(edit, MotionEvent.ACTION_MOVE, (from.centerX() + to.centerX()) / 2, (from.centerY() + to.centerY()) / 2);
        touch(edit, MotionEvent.ACTION_MOVE, to.centerX(), to.centerY());
        touch(edit, MotionEvent.ACTION_UP, to.centerX(), to.centerY());
        awaitAnimation(activity);
        assertAboveCollage(bubble);

        // Appends the landscape qualifier, then reports the new configuration to the activity; the
        // test keeps using the same activity reference.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        idle();
        assertAboveCollage(bubble);
        dragAndCheck(bubble);
    }

    @Test
    public void savedImageCarriesTheText() throws Exception {
        Bitmap plain = save(activity);
        addText("Hello");
        Bitmap text = save(activity);
        assertEquals(plain.getWidth(), text.getWidth());
        // Counts the pixels that the text changed, and sums their coordinates to find the centroid
        // of the change.
        long n = 0, sx = 0, sy = 0;
        // Loop bounds come from plain, so text must be at least as large in both directions or
        // getPixel throws.
        for (int y = 0; y < plain.getHeight(); y++) {
            for (int x = 0; x < plain.getWidth(); x++) {
                int a = plain.getPixel(x, y), b = text.getPixel(x, y);
                // Channel differences are summed; grey 200 against grey 180 gives 20+20+20 = 60,
                // which is not over the threshold, so that pixel is not counted.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 60) {
                    n++;
                    sx += x;
                    sy += y;
                }
            }
        }
        // The bubble stands in the middle of the collage on screen, so in the middle of the file.
        assertTrue(n > 500);
        // The centroid must lie within 8 px of the image centre.
        assertEquals(text.getWidth() / 2f, sx / (float) n, 8);
        assertEquals(text.getHeight() / 2f, sy / (float) n, 8);
    }

    @Test
    public void backClosesTheTextEditorAndUpThenLeaves() throws Exception {
        openTextEditor();
        // A full down/up pair; this first Back should only close the text fragment, leaving the
        // activity open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(textFragment());
        assertFalse(activity.isFinishing());
        // Up from the toolbar home item should finish the editor and start PhotoRetouching.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(PhotoRetouching.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
