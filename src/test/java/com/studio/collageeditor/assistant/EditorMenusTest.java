/*
 * Opens the editor with two photos and reaches its bottom bar and dialog manager through reflected
 * fields, so the checks run on the instances the editor itself built. One test opens a tool's
 * option strip, rebuilds the strip and counts its buttons. The other registers question entries in
 * the dialog manager and checks that toggling or finishing them shows nothing.
 */
package com.studio.collageeditor.assistant;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.multigrid.MultiGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.studio.collageeditor.EditorTestSupport.field;
import static com.studio.collageeditor.EditorTestSupport.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The editor's option strip and dialog manager, on the editor's own instances. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMenusTest {

    @Test
    public void aStripBuiltAgainShowsEachButtonOnce() throws Exception {
        MultiGridActivity a = openEditor(2).get();
        // A press and release at (2, 2) on this tool view, then one second of main-looper time, so
        // the strip it opens is laid out before it is read.
        View tool = a.findViewById(506462209);
        tool.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 2, 2, 0));
        tool.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BottomBarController bar = (BottomBarController) field(field(a, "editMode"), "toolbar");
        int count = bar.getButtons().size();
        // Rebuilding with the same arguments must leave exactly count buttons in the strip's first
        // row; a rebuild that appended to the old buttons would double the count.
        bar.subMenu.rebuildButtons(0, 2);
        ViewGroup scroller = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sub_button_layout)).getChildAt(0);
        assertEquals(count, ((ViewGroup) scroller.getChildAt(0)).getChildCount());
    }

    @Test
    public void anEntryOtherThanAnAlertOpensNoDialog() throws Exception {
        DialogManager dialogs = (DialogManager) field(openEditor(2).get(), "menuController");
        // A QUESTION_TYPE entry under id 77; toggling it must not put a dialog on screen.
        dialogs.addDialog(DialogManager.QUESTION_TYPE, 77, R.string.save_changes, false, null, android.R.style.Theme_DeviceDefault_Dialog);
        dialogs.toggleDialog(77);
        assertFalse(dialogs.isDialogShowing(77));
        dialogs.addDialog(DialogManager.QUESTION_TYPE, 0, R.string.save_changes, false, null, android.R.style.Theme_DeviceDefault_Dialog);
        // Entry id 0 is checked too, through finishItems rather than toggleDialog.
        dialogs.finishItems();
        assertFalse(dialogs.isDialogShowing(0));
    }
}
