/*
 * Drives a grid collage editor: it draws the collage through a CollageCanvasView that shares its
 * GridRectList of cell rects and its CellList of photos, turns touches into cell selection,
 * panning, pinch zoom and long-press swaps, and applies the bottom-bar tools for proportion,
 * layout, background, frame and text. Tool and selection state lives in fields such as
 * selectedIndex, pressIndex, tapTogglePending and pileLayout, plus the current tool id held in
 * ViewState.ResourceIds. Most edits end in setEditMode(true), which posts a message that reshapes
 * the host panel, and in applyLayoutStyle, which rebuilds the cell rects for the current photo
 * count. Saving runs through a SaveTask that renders a separate export-size canvas plus the text
 * and sticker overlays into a JPEG. The full constructor must run before anything else, and onSave
 * releases and nulls the renderer, grid, cells and popups, so it ends the presenter's working
 * life.
 */
package com.studio.collageeditor.multigrid.render;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.interpolator.KeyframeInterpolator;
import com.studio.collageeditor.assistant.BaseEditorController;
import com.studio.collageeditor.assistant.BottomBarController;
import com.studio.collageeditor.assistant.DialogManager;
import com.studio.collageeditor.assistant.ImagePicker;
import com.studio.collageeditor.assistant.PanelController;
import com.studio.collageeditor.assistant.SeekBarPanel;
import com.studio.collageeditor.Gui.BottomButtonLayout;
import com.studio.collageeditor.Gui.touch.GroupTouchListener;
import com.studio.collageeditor.hoa_code.activities.SavePhotoActivity;
import com.studio.collageeditor.hoa_code.util.DebugLog;
import com.studio.collageeditor.loader.CollageEditor;
import com.studio.collageeditor.loader.FrameLoader;
import com.studio.collageeditor.loader.ImageSaver;
import com.studio.collageeditor.multigrid.CellList;
import com.studio.collageeditor.multigrid.GridRectList;
import com.studio.collageeditor.multigrid.ImageCropper;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.multigrid.anim.AnimationView;
import com.studio.collageeditor.multigrid.cell.CellItem;
import com.studio.collageeditor.multigrid.cell.TouchHandler;
import com.studio.collageeditor.multigrid.popup.ColorPickerPopup;
import com.studio.collageeditor.multigrid.popup.ModifyPopup;
import com.studio.collageeditor.multigrid.popup.SaveTask;
import com.studio.collageeditor.multigrid.layouts.GridLayouts;
import com.studio.collageeditor.multigrid.layouts.GridTemplates;
import com.studio.collageeditor.multigrid.layouts.LayoutTemplateBase;
import com.studio.collageeditor.multigrid.layouts.PatternTable;
import com.studio.collageeditor.multigrid.layouts.ThreeRowLayouts;
import com.studio.collageeditor.multigrid.layouts.TwoRowLayouts;
import com.studio.collageeditor.fragment.TextEditFragment;
import com.studio.collageeditor.util.AppLog;
import com.studio.collageeditor.util.CollageUtils;
import com.studio.collageeditor.util.sticker.view.BubbleTextView;
import com.studio.collageeditor.util.sticker.view.StickerMenu;
import com.studio.collageeditor.util.sticker.view.StickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The presenter is also its own ViewSizeProvider, EditorCallback and text-edit listener, so the
 * base controller and the text fragment call back into the methods below rather than into separate
 * objects.
 */
public class CollageEditPresenter extends BaseEditorController implements BaseEditorController.ViewSizeProvider, BaseEditorController.EditorCallback, TextEditFragment.OnTextEditListener {
    /**
     * Static and shared across instances. Set when the gallery menu item opens the picker; while
     * it is true the shuffle button's click handler does nothing.
     */
    public static boolean galleryOpened = false;
    /**
     * Distance in pixels, per axis, that a finger may travel between down and up and still count
     * as a tap in isMovedBeyondSlop.
     */
    private static final float TOUCH_SLOP = 15.0f;
    /**
     * Static flag read by the home action in onModeChanged: true sends the user to
     * PhotoRetouching, false pops the text-editor fragment instead. openTextEditor clears it and
     * the pop sets it again.
     */
    private static boolean returnToHome = true;
    /**
     * Text and sticker views in drawing order for the export; saveCollageImage draws them first to
     * last, so a bring-to-front moves a view to the end of this list.
     */
    private ArrayList<View> overlayViews;
    private BubbleTextView activeTextView;
    private StickerView activeStickerView;
    private Context context;
    private PanelController editorHost;
    private BottomBarController toolbar;
    /**
     * Set by onLayout when the buffer size changes and cleared by resumeEditor once it has copied
     * the new size into clipRect.
     */
    private boolean sizeChanged;
    /**
     * Becomes true after the first resumeEditor; onLayoutReady and onLayerChanged call
     * resumeEditor only while it is still false, so the first layout pass builds the grid once.
     */
    private boolean layoutReady;
    /**
     * True once moveDrag reports that the active cell's photo actually moved; on ACTION_UP or
     * ACTION_CANCEL a set flag triggers resetDrag.
     */
    private boolean panned;
    /**
     * True while a long-press swap preview is being dragged; onTouch then forwards every down,
     * move and up to onTouchEvent regardless of which cell is under the finger.
     */
    private boolean dragMode;
    /**
     * Cleared by onSave, after which onDraw paints only the black background.
     */
    private boolean drawEnabled;
    /**
     * The last value passed to setEditMode; the handler message reads it to decide which way to
     * reshape the host panel.
     */
    private boolean editMode;
    /**
     * Receives the messages setEditMode posts. Each message reads editMode at the time it runs, so
     * only the latest state matters when several edits happen in a row.
     */
    private Handler mainHandler;
    /**
     * Covers the whole drawing buffer, from (0,0) to the buffer width and height; empty until
     * onLayout or resumeEditor sets it.
     */
    private Rect clipRect;
    private DialogManager dialogHelper;
    private CollageCanvasView renderer;
    private GridRectList gridLayout;
    private CellList collageItems;
    private TouchHandler.Listener touchListener;
    private TouchHandler touchHandler;
    private GestureDetector gestureDetector;
    private SeekBarPanel subMenu;
    private SeekBarPanel.SeekBarCallback roundnessSeekListener;
    private SeekBarPanel.SeekBarCallback spacingSeekListener;
    private ColorPickerPopup colorPicker;
    private ModifyPopup modifyPopup;
    /**
     * Index of the selected cell as returned by gridLayout.findIndex, or -1 for none. During a
     * swap drag it is reused to hold the cell currently under the finger.
     */
    private int selectedIndex;
    /**
     * Cell under the finger at ACTION_DOWN, reset to -1 after the gesture. A release selects a
     * cell only when it lands in this same cell.
     */
    private int pressIndex;
    /**
     * Proportion id; setProportion accepts only 508559360 (mapped to 1:1) and 508559361 (mapped to
     * 9:16) and rewrites any other value to 508559360.
     */
    private int proportion;
    /**
     * Starts at -1; applyLayoutStyle replaces it with a style the current photo count supports.
     */
    private int layoutStyle;
    private int backgroundStyle;
    private int frameStyleId;
    private final int maxSize;
    /**
     * Carried through saveStateToActivity and restoreState; the save-changes dialog writes 8000000
     * into it before saving.
     */
    private int saveMaxResId;
    /**
     * Photo count seen by the previous applyLayoutStyle, or 0 before the first call. A difference
     * from the current count tells applyLayoutStyle that photos were added or removed.
     */
    private int lastSize;
    /**
     * Export size in pixels, starting at 2000 by 2000; computeSaveSize may replace both before
     * each save.
     */
    private int saveWidth;
    private int saveHeight;
    private String savePath;
    private String saveFileName;
    /**
     * Floating copy of a cell that follows the finger during a long-press swap; onDraw paints it
     * after the collage so it sits on top.
     */
    private CellItem swapPreview;
    private Button middleButton;
    /**
     * Tracks whether the middle shuffle button is meant to be visible; it is written next to every
     * setMiddleButtonVisible call and read back in requestLayoutView.
     */
    private boolean autoLayoutEnabled;
    /**
     * Uri of the last saved image, or null if nothing has been saved. Share and set-as use it
     * directly only when it exists and the host reports no editing.
     */
    private Uri savedUri;
    /**
     * What to do after a save or dialog: 0 for nothing, 4 to leave the editor, or the share or
     * set-as menu id to resume that action once the image exists.
     */
    private int pendingAction;
    /**
     * True when the current layout has a sub index of zero or more (see updateLayoutMode). Such
     * layouts use a frame bitmap, a borderless grid, no shuffle button and no assistant tool.
     */
    private boolean pileLayout;
    /**
     * Resource id of the frame bitmap last decoded by updateFrameDrawable, so the same frame is
     * not decoded twice in a row.
     */
    private int lastFrameRes;
    /**
     * Guards the renderer between saveCollageImage and onSave. onSave nulls it after use, and
     * saveCollageImage then renders nothing.
     */
    private Object stateLock;
    private boolean hasChanges;
    private boolean popupBlocked;
    private SaveTask saveTask;
    /**
     * Holds the last photo copy built by shuffleCells until the shuffle animation stops and
     * releases it.
     */
    private ImageCropper shuffleCopy;
    private StickerMenu stickerMenu;
    /**
     * Coordinates of the last ACTION_DOWN, compared against the release point by
     * isMovedBeyondSlop.
     */
    private float downX;
    private float downY;
    /**
     * Set when a tap opens the modify popup on a cell. If the next tap hits the same cell while it
     * is set, the highlight is cleared instead of reopening the popup.
     */
    private boolean tapTogglePending;
    /**
     * Built once in bindToolItems and attached to every sub-menu button; it routes a press to the
     * handler of whichever tool is current.
     */
    private GroupTouchListener.TouchCallback menuClickListener;


    public static boolean isReturnToHome() {
        return returnToHome;
    }

    public static void setReturnToHome(boolean returnToHome) {
        CollageEditPresenter.returnToHome = returnToHome;
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable holding one; no copy is made.
     * Any other drawable is rasterized at its intrinsic size, or into a 1x1 bitmap when either
     * dimension is zero or negative, which is what a ColorDrawable reports.
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        Bitmap b;
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(b);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        } else {
            b = ((BitmapDrawable) d).getBitmap();
        }
        return b;
    }

    /**
     * LightingColorFilter multiplies each channel by the colour's channel over 255 and then adds
     * the second argument, 1, which only raises blue by one. Example: colour 0xFF808080 turns a
     * red channel of 200 into 100. The copy is drawn onto its own canvas, so the result replaces
     * the pixels in place.
     */
    public static Bitmap tintBitmap(Bitmap bm, int color) {
        // The subset is immutable; the canvas needs a mutable copy.
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth() - 1, bm.getHeight() - 1).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 1));
        new Canvas(bm).drawBitmap(bm, 0.0f, 0.0f, paint);
        return bm;
    }

    /**
     * Like drawableToBitmap but without its fallbacks: a BitmapDrawable's bitmap is returned even
     * if null, and a drawable with no intrinsic size makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap extractBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        Bitmap mutableBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return mutableBitmap;
    }

    /**
     * With canDirect, the share intent is wrapped in the system chooser titled share_via;
     * otherwise ImagePicker builds the chooser. Both are launched with SINGLE_TOP and CLEAR_TOP.
     */
    public static void startShare(Context context, Intent data, boolean canDirect) {
        List<LabeledIntent> tagIntents = new ArrayList<>();
        Intent intent;
        if (canDirect) {
            intent = Intent.createChooser(data, context.getString(R.string.share_via));
            // tagIntents is always empty here, so the chooser receives an empty array of extra
            // initial targets.
            intent.putExtra("android.intent.extra.INITIAL_INTENTS", tagIntents.toArray(new LabeledIntent[tagIntents.size()]));
        } else {
            intent = ImagePicker.createChooserIntent(context, data);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets only the defaults and the context. editorHost, toolbar and the grid stay null and no
     * views are built, unlike the full constructor, so the editing methods below expect the other
     * constructor.
     */
    public CollageEditPresenter(Context context) {
        super(context);
        this.maxSize = 2000;
        this.overlayViews = new ArrayList<>();
        this.saveTask = null;
        this.shuffleCopy = null;
        this.downX = 0.0f;
        this.downY = 0.0f;
        this.tapTogglePending = false;
        this.context = null;
        this.editorHost = null;
        this.toolbar = null;
        this.sizeChanged = false;
        this.layoutReady = false;
        this.panned = false;
        this.dragMode = false;
        this.drawEnabled = true;
        this.editMode = true;
        // Each message reshapes the host. Without a menu, edit mode moves item 5 in, removes item
        // 16 and shows the panel, while leaving edit mode does the reverse, hides the panel and
        // re-enables touch. With a menu open it only unlocks the host.
        this.mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!CollageEditPresenter.this.editorHost.hasMenu()) {
                    if (CollageEditPresenter.this.editMode) {
                        CollageEditPresenter.this.editorHost.moveItem(5);
                        CollageEditPresenter.this.editorHost.removeItem(16);
                        CollageEditPresenter.this.editorHost.showPanel();
                    } else {
                        CollageEditPresenter.this.editorHost.moveItem(16);
                        CollageEditPresenter.this.editorHost.removeItem(5);
                        CollageEditPresenter.this.editorHost.hidePanel();
                        CollageEditPresenter.this.editorHost.enableTouch();
                    }
                } else {
                    CollageEditPresenter.this.editorHost.setLocked(false);
                }
            }
        };
        this.clipRect = null;
        this.dialogHelper = null;
        this.renderer = null;
        this.gridLayout = null;
        this.collageItems = null;
        this.menuClickListener = null;
        this.touchHandler = null;
        this.gestureDetector = null;
        this.subMenu = null;
        this.roundnessSeekListener = null;
        this.spacingSeekListener = null;
        this.colorPicker = null;
        this.modifyPopup = null;
        this.selectedIndex = -1;
        this.pressIndex = -1;
        this.proportion = 0;
        this.layoutStyle = -1;
        this.backgroundStyle = 0;
        this.frameStyleId = 0;
        this.saveMaxResId = R.string.save_max_new;
        this.lastSize = 0;
        this.saveWidth = 2000;
        this.saveHeight = 2000;
        this.savePath = null;
        this.saveFileName = null;
        this.swapPreview = null;
        this.middleButton = null;
        this.autoLayoutEnabled = true;
        this.savedUri = null;
        this.pendingAction = 0;
        this.pileLayout = false;
        this.lastFrameRes = 0;
        this.stateLock = new Object();
        this.hasChanges = false;
        this.popupBlocked = false;
        this.context = context;
    }

    /**
     * Repeats the defaults of the short constructor, then stores the collaborators, the grid, the
     * cells and the proportion before setupViews, which reads all of them. setupMiddleButton runs
     * last because it looks up the button in the activity's layout.
     */
    public CollageEditPresenter(Context context, PanelController editorHost, DialogManager dialogHelper, BottomBarController menuBar, GridRectList layout, CellList items, int gridStyle, int aspectRatio) {
        super(context);
        this.maxSize = 2000;
        this.overlayViews = new ArrayList<>();
        this.saveTask = null;
        this.shuffleCopy = null;
        this.downX = 0.0f;
        this.downY = 0.0f;
        this.tapTogglePending = false;
        this.context = null;
        this.editorHost = null;
        this.toolbar = null;
        this.sizeChanged = false;
        this.layoutReady = false;
        this.panned = false;
        this.dragMode = false;
        this.drawEnabled = true;
        this.editMode = true;
        this.mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!CollageEditPresenter.this.editorHost.hasMenu()) {
                    if (CollageEditPresenter.this.editMode) {
                        CollageEditPresenter.this.editorHost.moveItem(5);
                        CollageEditPresenter.this.editorHost.removeItem(16);
                        CollageEditPresenter.this.editorHost.showPanel();
                    } else {
                        CollageEditPresenter.this.editorHost.moveItem(16);
                        CollageEditPresenter.this.editorHost.removeItem(5);
                        CollageEditPresenter.this.editorHost.hidePanel();
                        CollageEditPresenter.this.editorHost.enableTouch();
                    }
                } else {
                    CollageEditPresenter.this.editorHost.setLocked(false);
                }
            }
        };
        this.clipRect = null;
        this.dialogHelper = null;
        this.renderer = null;
        this.gridLayout = null;
        this.collageItems = null;
        this.menuClickListener = null;
        this.touchHandler = null;
        this.gestureDetector = null;
        this.subMenu = null;
        this.roundnessSeekListener = null;
        this.spacingSeekListener = null;
        this.colorPicker = null;
        this.modifyPopup = null;
        this.selectedIndex = -1;
        this.pressIndex = -1;
        this.proportion = 0;
        this.layoutStyle = -1;
        this.backgroundStyle = 0;
        this.frameStyleId = 0;
        this.saveMaxResId = R.string.save_max_new;
        this.lastSize = 0;
        this.saveWidth = 2000;
        this.saveHeight = 2000;
        this.savePath = null;
        this.saveFileName = null;
        this.swapPreview = null;
        this.middleButton = null;
        this.autoLayoutEnabled = true;
        this.savedUri = null;
        this.pendingAction = 0;
        this.pileLayout = false;
        this.lastFrameRes = 0;
        this.stateLock = new Object();
        this.hasChanges = false;
        this.popupBlocked = false;
        this.context = context;
        this.editorHost = editorHost;
        this.toolbar = menuBar;
        this.dialogHelper = dialogHelper;
        // Hands the presenter to the base controller before any view setup, so later base
        // callbacks reach this object.
        bindCallbacks(this);
        this.clipRect = new Rect();
        // An empty rect until the first layout gives the buffer size.
        this.clipRect.setEmpty();
        this.layoutStyle = gridStyle;
        this.gridLayout = layout;
        this.collageItems = items;
        this.proportion = aspectRatio;
        this.stickerMenu = new StickerMenu(this.context);
        // The sticker menu edits a sticker's text; the callback casts the target back to
        // BubbleTextView, so only BubbleTextView targets may be passed to setTarget.
        this.stickerMenu.setListener(new StickerMenu.TextListener() {
            @Override
            public void onTextChanged(View bubble, String text) {
                ((BubbleTextView) bubble).setText(text);
            }
        });
        setupViews();
        setupMiddleButton();
    }

    /**
     * On each back-stack change it logs whether the stack is empty; the FragmentManager is
     * null-checked before use.
     */
    private void registerBackStackListener() {
        ((MultiGridActivity) this.context).getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = ((MultiGridActivity) CollageEditPresenter.this.context).getSupportFragmentManager();
                if (fm != null) {
                    if (fm.getBackStackEntryCount() == 0) {
                        AppLog.log("backStackCount=0");
                    } else {
                        AppLog.log("backStackCount!=0");
                    }
                }
            }
        });
    }

    /**
     * Order matters. The renderer must exist before setProportion and selectBackgroundStyle use it. The
     * colour picker must exist before selectBackgroundStyle(507510784, null), which applies the
     * picker's current colour without showing the popup.
     */
    private void setupViews() {
        // Reuses an existing renderer, so calling setupViews again keeps the current background
        // and frame bitmaps.
        if (this.renderer == null) {
            this.renderer = new CollageCanvasView(this.context, this.gridLayout, this.collageItems);
        }
        setupSubMenu();
        setupTouchHandler();
        setupGestureDetector();
        setupColorPicker();
        setupModifyPopup();
        // Passing the current value skips the edit-mode branch but still normalizes an unknown id
        // to 1:1 and pushes the ratio to the renderer.
        setProportion(this.proportion);
        selectBackgroundStyle(507510784, null);
        // Loads the frame bitmap for a pile layout before the first draw.
        updateFrameDrawable();
        setLayerType(View.LAYER_TYPE_SOFTWARE);
    }

    @Override
    public void onLayoutReady() {
        if (!this.layoutReady) {
            resumeEditor();
        }
    }

    /**
     * The three inset and padding callbacks all return zero, so the editor gets the full buffer.
     */
    @Override
    public int getTopInset() {
        return 0;
    }

    @Override
    public int getBottomInset() {
        return 0;
    }

    @Override
    public int getPadding() {
        return 0;
    }

    // Tool ids 506462208..506462214 come from the bottom bar; 506462210 opens the assistant panel
    private void onToolSelected(View v) {
        if (v.getId() == ViewState.ResourceIds.getCurrentId()) {
            ViewState.ResourceIds.setCurrentId(504430592);
            resetEditingState(true);
            if (this.pileLayout) {
                if (this.toolbar != null) {
                    this.toolbar.setMiddleButtonVisible(false);
                }
                this.autoLayoutEnabled = false;
            } else {
                this.toolbar.setMiddleButtonVisible(true);
                this.autoLayoutEnabled = true;
            }
        } else {
            // The assistant panel is hidden when a sub-menu tool is chosen, or when the assistant
            // itself was the open tool and another one is picked.
            if (v.getId() == 506462208 || v.getId() == 506462209 || v.getId() == 506462211
                    || ViewState.ResourceIds.getCurrentId() == 506462210 || v.getId() == 506462212
                    || v.getId() == 506462213 || v.getId() == 506462214) {
                this.subMenu.setPanelVisibility(View.GONE);
                this.subMenu.updateArrowMargin();
            }
            // resetEditingState writes 504430592 into the current id when it closes a sub menu, so
            // the new tool's id must be stored afterwards or it would be lost.
            resetEditingState(true);
            ViewState.ResourceIds.setCurrentId(v.getId());
            // Six tools open a button sub menu; tool 506462210 opens the seek-bar assistant panel
            // instead.
            switch (v.getId()) {
                case 506462208:
                case 506462209:
                case 506462211:
                case 506462212:
                case 506462213:
                case 506462214:
                    bindToolItems();
                    break;
                case 506462210:
                    showAssistantLayout(16);
                    break;
                default:
                    break;
            }
            // While any tool is open the shuffle button stays hidden and marked as such.
            this.toolbar.setMiddleButtonVisible(false);
            this.autoLayoutEnabled = false;
            applyToolState();
        }
    }

    /**
     * Loads the grid's current roundness and spacing into the bars, passes the argument to
     * setMode, then plays a 170 ms entry animation: scale from 0.9 and alpha from 0.6, pivoting at
     * the toolbar's icon ratio across and at the bottom edge. Nothing happens when the panel was
     * never created.
     */
    private void showAssistantLayout(int animationDuration) {
        if (this.subMenu != null) {
            this.subMenu.setValues(this.gridLayout.getRoundnessLevel(), this.gridLayout.getSpacingLevel());
            this.subMenu.setMode(animationDuration);
            this.subMenu.updateArrowMargin();
            LinearLayout assistantLayout = (LinearLayout) ((MultiGridActivity) this.context).findViewById(R.id.main_assistant_layout);
            AnimationSet animSet = new AnimationSet(true);
            ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, this.toolbar.getIconRatio(true), Animation.RELATIVE_TO_SELF, 1.0f);
            AlphaAnimation fromalpha = new AlphaAnimation(0.6f, 1.0f);
            animSet.addAnimation(scale);
            animSet.addAnimation(fromalpha);
            animSet.setDuration(170L);
            assistantLayout.startAnimation(animSet);
        }
    }

    /**
     * Hiding a visible panel plays the reverse animation, blanks the middle-button layout
     * meanwhile and restores it at the end. The visibility itself is applied at once below and
     * again when the animation ends.
     */
    private void updateAssistantVisibility(final int mode) {
        LinearLayout assistantLayout = (LinearLayout) ((MultiGridActivity) this.context).findViewById(R.id.main_assistant_layout);
        if (mode == View.GONE && assistantLayout.getVisibility() != View.GONE) {
            AnimationSet animSet = new AnimationSet(true);
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, this.toolbar.getIconRatio(false), Animation.RELATIVE_TO_SELF, 1.0f);
            AlphaAnimation fromalpha = new AlphaAnimation(1.0f, 0.6f);
            animSet.addAnimation(scale);
            animSet.addAnimation(fromalpha);
            animSet.setDuration(170L);
            final View middleLayout = ((MultiGridActivity) this.context).findViewById(R.id.middle_button_layout);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The current id is reset only if the assistant is still the open tool, so a
                    // tool chosen while the animation runs keeps its id.
                    if (ViewState.ResourceIds.getCurrentId() == 506462210) {
                        ViewState.ResourceIds.setCurrentId(504430592);
                    }
                    if (CollageEditPresenter.this.subMenu != null) {
                        CollageEditPresenter.this.subMenu.setPanelVisibility(mode);
                        CollageEditPresenter.this.subMenu.updateArrowMargin();
                    }
                    middleLayout.setAlpha(255.0f);
                    // A pile layout keeps the shuffle button hidden after the panel closes; any
                    // other layout shows it again.
                    if (CollageEditPresenter.this.pileLayout) {
                        if (CollageEditPresenter.this.toolbar != null) {
                            CollageEditPresenter.this.toolbar.setMiddleButtonVisible(false);
                        }
                        CollageEditPresenter.this.autoLayoutEnabled = false;
                        return;
                    }
                    CollageEditPresenter.this.toolbar.setMiddleButtonVisible(true);
                    CollageEditPresenter.this.autoLayoutEnabled = true;
                }
            });
            // Hidden at the start of the animation and shown again by onAnimationEnd.
            middleLayout.setAlpha(0.0f);
            assistantLayout.startAnimation(animSet);
        }
        this.subMenu.setPanelVisibility(mode);
        this.subMenu.updateArrowMargin();
    }

    /**
     * Highlights the value the open tool currently holds. The three frame-related tools share
     * frameStyleId, and the assistant has no option value, so it passes 0.
     */
    private void applyToolState() {
        switch (ViewState.ResourceIds.getCurrentId()) {
            case 506462208:
                this.toolbar.setButtonSelected(506462208, this.proportion, true);
                break;
            case 506462209:
                this.toolbar.setButtonSelected(506462209, this.layoutStyle, true);
                break;
            case 506462210:
                this.toolbar.setButtonSelected(506462210, 0, true);
                break;
            case 506462211:
                this.toolbar.setButtonSelected(506462211, this.backgroundStyle, true);
                break;
            case 506462212:
                this.toolbar.setButtonSelected(506462212, this.frameStyleId, true);
                break;
            case 506462213:
                this.toolbar.setButtonSelected(506462213, this.frameStyleId, true);
                break;
            case 506462214:
                this.toolbar.setButtonSelected(506462214, this.frameStyleId, true);
                break;
            default:
                break;
        }
        // The assistant has no button sub menu to position.
        if (ViewState.ResourceIds.getCurrentId() != 506462210) {
            this.toolbar.updateSubMenuPosition();
        }
    }

    /**
     * Opens the sub menu for the current tool, letting the toolbar build its buttons from the
     * buffer width and the photo count, then attaches the shared press listener to each button.
     */
    private void bindToolItems() {
        if (this.toolbar != null) {
            this.toolbar.showSubMenu();
            this.toolbar.onButtonClicked(getBufferWidth(), this.collageItems.size());
            if (this.menuClickListener == null) {
                this.menuClickListener = new GroupTouchListener.TouchCallback() {
                    @Override
                    public void onPress(View v) {
                        // A press can arrive on a child of the button; going up two parents
                        // reaches the BottomButtonLayout whose id is the chosen option.
                        if (!(v instanceof BottomButtonLayout)) {
                            v = (View) v.getParent().getParent();
                        }
                        // Any open dialog is closed before the option is applied.
                        if (CollageEditPresenter.this.dialogHelper != null) {
                            CollageEditPresenter.this.dialogHelper.dismissAll();
                        }
                        switch (ViewState.ResourceIds.getCurrentId()) {
                            case 506462208:
                                CollageEditPresenter.this.setProportion(v.getId());
                                break;
                            case 506462209:
                                // A new layout may switch between grid and pile mode, so the mode
                                // flags are recomputed right after it.
                                CollageEditPresenter.this.applyLayoutStyle(v.getId());
                                CollageEditPresenter.this.updateLayoutMode();
                                break;
                            case 506462211:
                                CollageEditPresenter.this.selectBackgroundStyle(v.getId(), v);
                                break;
                            case 506462212:
                                CollageEditPresenter.this.applyCollageFrame(v.getId());
                                break;
                            case 506462213:
                                CollageEditPresenter.this.onSkipFrame(v.getId());
                                break;
                            case 506462214: {
                                // Picking a different text option marks the collage as edited; the
                                // editor opens either way, also when the same option is tapped
                                // again.
                                int selectedId = v.getId();
                                if (CollageEditPresenter.this.frameStyleId != selectedId) {
                                    CollageEditPresenter.this.frameStyleId = selectedId;
                                    CollageEditPresenter.this.setEditMode(true);
                                }
                                // Texture drawables are laid out in the same order as the text tool ids
                                CollageEditPresenter.this.openTextEditor(2130837983 + (CollageEditPresenter.this.frameStyleId - 511705088));
                                break;
                            }
                            default:
                                break;
                        }
                        // After any option the sub menu highlight is refreshed and the editor
                        // redraws.
                        CollageEditPresenter.this.applyToolState();
                        CollageEditPresenter.this.invalidateEditView();
                    }

                    @Override
                    public void onTouchForward(View v, MotionEvent event) {
                        // Only ACTION_CANCEL has an effect: it clears the pressed look of the
                        // button layout two parents up.
                        View parent = (View) v.getParent().getParent();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_CANCEL:
                                parent.setPressed(false);
                                return;
                            default:
                                return;
                        }
                    }

                    @Override
                    public void onLongPress(View v) {
                    }
                };
            }
            // Buttons are addressed by their own ids, so the same listener serves every button in
            // the sub menu.
            for (int i = 0; i < this.toolbar.getButtons().size(); i++) {
                this.toolbar.setButtonTouchListener(this.toolbar.getButtons().get(i).getId(), this.menuClickListener);
            }
            applyToolState();
        }
    }

    /**
     * Forwards its arguments unchanged to addTextSticker.
     */
    private void addTextOverlayWrapper(Drawable background, String text, Typeface typeface, int textColor, float[] shadow) {
        addTextSticker(background, text, typeface, textColor, shadow);
    }

    /**
     * A real change marks the collage edited, and in pile mode the frame bitmap and the cell rects
     * are rebuilt, because both depend on the ratio. Afterwards the id is mapped to the renderer's
     * enum; for example, an unknown id such as 0 becomes 508559360 and 1:1.
     */
    private void setProportion(int ratio) {
        if (this.proportion != ratio) {
            this.proportion = ratio;
            setEditMode(true);
            if (this.pileLayout) {
                updateFrameDrawable();
                fillGridRects(this.layoutStyle, this.gridLayout);
            }
        }
        CollageCanvasView.Proportion proportion = CollageCanvasView.Proportion.PROPORTION_1_TO_1;
        switch (this.proportion) {
            case 508559360:
                proportion = CollageCanvasView.Proportion.PROPORTION_1_TO_1;
                break;
            case 508559361:
                proportion = CollageCanvasView.Proportion.PROPORTION_9_TO_16;
                break;
            default:
                this.proportion = 508559360;
                proportion = CollageCanvasView.Proportion.PROPORTION_1_TO_1;
                break;
        }
        // Swaps the background for its variant matching the new ratio; the bitmap is decoded only
        // when the id actually changes.
        int bgResId = adjustBackgroundForRatio(this.renderer.getCollageBackGroundImgId());
        if (bgResId != this.renderer.getCollageBackGroundImgId()) {
            Bitmap bg = BitmapFactory.decodeResource(this.context.getResources(), bgResId);
            this.renderer.setBackgroundBitmap(bg, bgResId);
        }
        this.renderer.setViewRatio(proportion);
        hideGrid();
    }

    @Override
    public void onMenuReady() {
        if (this.toolbar != null) {
            this.toolbar.rebuildButtons(getBufferWidth());
            for (int i = 0; i < this.toolbar.getButtons().size(); i++) {
                this.toolbar.setButtonTouchListener(506462208 + i, new GroupTouchListener.TouchCallback() {
                    @Override
                    public void onPress(View v) {
                        if (!(v instanceof BottomButtonLayout)) {
                            // Tool presses may come from a view three levels below the button
                            // layout.
                            v = (View) v.getParent().getParent().getParent();
                        }
                        if (v != null) {
                            CollageEditPresenter.this.onToolSelected(v);
                        }
                    }

                    @Override
                    public void onTouchForward(View v, MotionEvent event) {
                    }

                    @Override
                    public void onLongPress(View v) {
                    }
                });
            }
            // Pile layouts hide the shuffle button; other layouts rebind it first, since the view
            // is looked up again in the activity.
            if (this.pileLayout) {
                this.toolbar.setMiddleButtonVisible(false);
                this.autoLayoutEnabled = false;
            } else {
                setupMiddleButton();
                this.toolbar.setMiddleButtonVisible(true);
                this.autoLayoutEnabled = true;
            }
            updateLayoutMode();
            this.toolbar.relayoutButtons();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onHide() {
        this.dialogHelper.startEntries();
        showShareOption();
        setupSetAsDialog();
        showSaveChangesDialog();
    }

    /**
     * Three choices: save, discard (leave without saving) and cancel (stay and forget the pending
     * action).
     */
    private void showSaveChangesDialog() {
        this.dialogHelper.addDialog(4096, 8, R.string.save_changes, true, null, android.R.style.Theme_DeviceDefault_Dialog);
        this.dialogHelper.beginItems();
        this.dialogHelper.addItem(1280, 0, 0, R.string.save_your_changes_or_discard_them, null, null);
        // The click handler goes on the shown button itself (the positive button).
        // This bypasses AlertDialog's automatic dismiss, so the handler dismisses explicitly
        // before starting the save.
        this.dialogHelper.setPositiveButton(R.string.save, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records 8000000 for saveStateToActivity, closes the dialogs and starts
                        // the save, whose onWorkDone then acts on pendingAction.
                        CollageEditPresenter.this.saveMaxResId = 8000000;
                        CollageEditPresenter.this.dialogHelper.dismissAll();
                        CollageEditPresenter.this.startSaveTask();
                    }
                });
            }
        });
        this.dialogHelper.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Discard opens PhotoRetouching and switches the activity mode without saving
                // anything.
                if (CollageEditPresenter.this.context != null) {
                    CollageEditPresenter.this.dialogHelper.dismissAll();
                    CollageEditPresenter.this.hideGrid();
                    CollageEditPresenter.this.context.startActivity(new Intent(CollageEditPresenter.this.context, PhotoRetouching.class));
                    ((MultiGridActivity) CollageEditPresenter.this.context).switchMode(771751936, -1);
                }
            }
        });
        this.dialogHelper.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CollageEditPresenter.this.dialogHelper.dismissAll();
                // Clearing pendingAction keeps a later save completion from leaving the editor or
                // sharing.
                CollageEditPresenter.this.pendingAction = 0;
            }
        });
        this.dialogHelper.finishItems();
    }

    private void showShareOption() {
        // Added only once across repeated onHide calls.
        if (!this.dialogHelper.hasDialog(R.id.photoeditor_menu_share)) {
            this.dialogHelper.addDialog(4096, R.id.photoeditor_menu_share, R.string.share_via, false, null, android.R.style.Theme_DeviceDefault_Dialog);
            this.dialogHelper.finishItems();
        }
    }

    @Override
    public void onInit() {
    }

    /**
     * The listeners are created before addItem hands them to the panel. The bar ranges are
     * GridRectList.roundnessMax and spacingMax, and their start values are the current levels.
     */
    private void setupSubMenu() {
        if (this.subMenu == null) {
            this.subMenu = new SeekBarPanel(this.context);
        }
        // The panel is reinitialized on each call, while the two listeners are created once and
        // reused.
        this.subMenu.initPanel();
        setupSeekBarListeners();
        this.subMenu.addItem(this.gridLayout.getRoundnessLevel(), GridRectList.roundnessMax, this.gridLayout.getSpacingLevel(), GridRectList.spacingMax, this.roundnessSeekListener, this.spacingSeekListener);
    }

    private void setupSeekBarListeners() {
        if (this.roundnessSeekListener == null) {
            this.roundnessSeekListener = new SeekBarPanel.SeekBarCallback() {
                @Override
                public void onProgressChange(SeekBar seekBar, int progress, boolean fromUser) {
                    // Sets the grid's roundness level. addItem pairs this listener with the roundness
                    // values.
                    CollageEditPresenter.this.gridLayout.setRoundnessLevel(progress);
                    CollageEditPresenter.this.setEditMode(true);
                    CollageEditPresenter.this.invalidateEditView();
                }

                @Override
                public void onStartDrag(SeekBar seekBar) {
                }

                @Override
                public void onStopDrag(SeekBar seekBar) {
                }
            };
        }
        if (this.spacingSeekListener == null) {
            this.spacingSeekListener = new SeekBarPanel.SeekBarCallback() {
                @Override
                public void onStartDrag(SeekBar seekBar) {
                }

                @Override
                public void onProgressChange(SeekBar seekBar, int progress, boolean fromUser) {
                    // Sets the spacing level. Only this listener recomputes the cell rects before
                    // redrawing.
                    CollageEditPresenter.this.gridLayout.setSpacingLevel(progress);
                    CollageEditPresenter.this.renderer.updateCellRects(false);
                    CollageEditPresenter.this.setEditMode(true);
                    CollageEditPresenter.this.invalidateEditView();
                }

                @Override
                public void onStopDrag(SeekBar seekBar) {
                }
            };
        }
    }

    private void setupTouchHandler() {
        // Only pinch scaling is handled. onScale zooms a cell when both pointers lie in the same
        // cell; for example, fingers in cells 0 and 1 give no zoom. When both pointers are outside
        // every cell both indexes are -1, which compare equal.
        this.touchListener = new TouchHandler.Listener() {
            @Override
            public boolean onDrag(MotionEvent event) {
                return false;
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onScale(MotionEvent event, int distance) {
                int index = CollageEditPresenter.this.gridLayout.getIndexAt(event.getX(0), event.getY(0));
                if (index == CollageEditPresenter.this.gridLayout.getIndexAt(event.getX(1), event.getY(1))) {
                    CollageEditPresenter.this.collageItems.zoomCell(index, distance);
                    // After a pinch the next tap reopens the popup instead of clearing the
                    // highlight.
                    CollageEditPresenter.this.tapTogglePending = false;
                }
            }
        };
        this.touchHandler = new TouchHandler();
        this.touchHandler.setListener(this.touchListener);
    }

    /**
     * A long press starts a swap drag. onTouch forwards events here only for the selected,
     * outlined cell.
     */
    private void setupGestureDetector() {
        this.gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // The base behaviour runs first, then the touched cell becomes a floating swap
                // preview.
                CollageEditPresenter.this.startSwapPreview(e);
            }
        });
    }

    private void setupColorPicker() {
        // Built once. A chosen colour goes straight to the renderer, marks the collage edited and
        // schedules a redraw; returning true reports the colour as handled.
        if (this.colorPicker == null) {
            this.colorPicker = new ColorPickerPopup(this.context);
            this.colorPicker.setColorPickerCallback(new ColorPickerPopup.ColorPickerCallback() {
                @Override
                public boolean onColorSelected(int color) {
                    CollageEditPresenter.this.renderer.setCollageBackGroundColor(color);
                    CollageEditPresenter.this.setEditMode(true);
                    CollageEditPresenter.this.invalidateAsync();
                    return true;
                }
            });
            this.colorPicker.setBackground(ColorPickerPopup.POPUP_BACKGROUND);
        }
    }

    private void setupModifyPopup() {
        // Builds the replace/remove popup once. Options are ignored while the popup is blocked or
        // animating, the grid animation is visible or CollageUtils reports ready.
        if (this.modifyPopup == null) {
            this.popupBlocked = false;
            this.modifyPopup = new ModifyPopup(this.context);
            this.modifyPopup.setModifyPopupCallback(new ModifyPopup.ModifyPopupCallback() {
                @Override
                public void onModifyOption(int id) {
                    if (!CollageEditPresenter.this.popupBlocked && !CollageUtils.isReady() && !CollageEditPresenter.this.isGridVisible() && !CollageEditPresenter.this.modifyPopup.isAnimating()) {
                        switch (id) {
                            case R.id.collage_modify_01_replace:
                                if (!CollageUtils.isReady()) {
                                    CollageEditPresenter.this.replaceSelectedItem();
                                    break;
                                }
                                return;
                            case R.id.collage_modify_02_remove:
                                // tapTogglePending is cleared before removal, so the next tap on a
                                // remaining cell opens the popup again.
                                CollageEditPresenter.this.tapTogglePending = false;
                                CollageEditPresenter.this.removeSelectedItem();
                                break;
                            default:
                                break;
                        }
                        CollageEditPresenter.this.invalidateAsync();
                    }
                }
            });
            // 50 ms after creation, a cell that is already selected (for example after
            // restoreState) gets its popup, active state and outline back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CollageEditPresenter.this.selectedIndex != -1) {
                        CollageEditPresenter.this.modifyPopup.toggleAtRect(true, CollageEditPresenter.this.gridLayout.getCellRect(CollageEditPresenter.this.selectedIndex));
                        CollageEditPresenter.this.collageItems.setActiveIndex(CollageEditPresenter.this.selectedIndex);
                        CollageEditPresenter.this.renderer.setDrawSelectedLine(true);
                        CollageEditPresenter.this.invalidateAsync();
                    }
                }
            }, 50L);
        }
    }

    /**
     * The background is opaque black. The swap preview is drawn after the renderer so the
     * floating cell sits on top. After onSave clears drawEnabled, only black is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        canvas.save();
        if (this.drawEnabled) {
            if (this.renderer != null) {
                this.renderer.onDraw(canvas);
            }
            if (this.swapPreview != null) {
                this.swapPreview.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean consumed = true;
        if (isGridVisible()) {
            return true;
        }
        if ((this.modifyPopup != null && this.modifyPopup.isAnimating()) || CollageUtils.isReady()) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
            resetEditingState(false);
        }
        if (this.renderer == null) {
            consumed = false;
            return consumed;
        }
        boolean isCellTouched = false;
        // isCellTouched holds only when the selection outline is drawn and the finger is in the
        // selected cell: with cell 2 selected, a touch in cell 2 counts and one in cell 3 does
        // not.
        if (this.renderer.isDrawSelectedLine() && this.selectedIndex == this.gridLayout.findIndex(ev)) {
            isCellTouched = true;
        }
        // Pinch and long-press detection run only on the selected cell; a long press consumed by
        // the detector ends handling of this event here.
        if (isCellTouched) {
            if (this.touchHandler != null) {
                this.touchHandler.onTouch(ev);
            }
            if (this.gestureDetector.onTouchEvent(ev)) {
                return consumed;
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.pressIndex = this.gridLayout.findIndex(ev);
                // Panning starts only on the selected cell or while a swap preview is being
                // dragged.
                if (isCellTouched || this.dragMode) {
                    onTouchEvent(v, ev);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A swap drag receives every move. Otherwise moves are forwarded only while the
                // press began on the selected cell and the finger is still inside it, so the photo
                // stops following once the finger leaves the cell.
                if (this.dragMode) {
                    onTouchEvent(v, ev);
                } else if (isCellTouched) {
                    if (this.pressIndex == this.selectedIndex) {
                        if (this.selectedIndex == this.gridLayout.findIndex(ev)) {
                            onTouchEvent(v, ev);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.pressIndex = -1;
                break;
            case MotionEvent.ACTION_UP:
                if (isCellTouched || this.dragMode) {
                    onTouchEvent(v, ev);
                }
                // The drag was already finished by onTouchEvent; clearing the flags here keeps
                // this release from also being treated as a tap.
                if (this.dragMode) {
                    this.panned = false;
                    this.dragMode = false;
                } else {
                    // The released cell becomes the candidate selection. It is dropped when the
                    // popup is already shown, the release is outside every cell, or the press
                    // began in another cell; for example, a press in cell 0 released in cell 1
                    // marks the collage edited and clears the selection.
                    this.selectedIndex = this.gridLayout.findIndex(ev);
                    if (this.modifyPopup.isShown() || this.selectedIndex == -1 || this.pressIndex != this.selectedIndex) {
                        if (this.pressIndex != this.selectedIndex) {
                            setEditMode(true);
                        }
                        this.selectedIndex = -1;
                        this.collageItems.setActiveIndex(this.selectedIndex);
                        this.renderer.setDrawSelectedLine(false);
                    } else {
                        // The previously active cell is read before being overwritten, for the
                        // second-tap test below.
                        int currentIndex = this.collageItems.getActiveIndex();
                        this.collageItems.setActiveIndex(this.selectedIndex);
                        this.renderer.setDrawSelectedLine(true);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        // On a second tap, the highlight is cleared if tapTogglePending is set and
                        // either the tap hit the already active cell, or it stayed within the slop
                        // while nothing was active. Otherwise the popup opens and tapTogglePending is
                        // set.
                        if (this.tapTogglePending && (currentIndex == this.selectedIndex || (!isMovedBeyondSlop(ev) && currentIndex == -1))) {
                            this.collageItems.setActiveIndex(-1);
                            this.tapTogglePending = false;
                        } else {
                            this.modifyPopup.toggleAtRect(true, this.gridLayout.getCellRect(this.selectedIndex));
                            this.tapTogglePending = true;
                        }
                    }
                }
                // Each gesture ends with no pressed cell, whatever branch ran.
                this.pressIndex = -1;
                break;
            default:
                break;
        }
        return consumed;
    }

    /**
     * True when the release is more than 15 px away on either axis: a press at (100,100) released
     * at (110,116) moves 16 px vertically and counts as moved.
     */
    private boolean isMovedBeyondSlop(MotionEvent event) {
        return Math.abs(event.getX() - this.downX) > TOUCH_SLOP || Math.abs(event.getY() - this.downY) > TOUCH_SLOP;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        if (CollageUtils.isReady()) {
            return true;
        }
        boolean dragged;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.panned = false;
                if (!this.touchHandler.getScaled()) {
                    this.collageItems.startDrag(this.gridLayout.findIndex(event), event.getX(), event.getY());
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a pan that actually moved the photo, outside a pinch, is reset.
                if (this.panned && !this.touchHandler.getScaled()) {
                    this.collageItems.resetDrag();
                }
                if (this.dragMode) {
                    finishSwapPreview(event);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // updateSwapPreview returns false when no preview exists, and only then does the
                // move pan the photo. A successful pan marks the collage edited.
                if (!updateSwapPreview(event) && !this.touchHandler.getScaled()) {
                    dragged = this.collageItems.moveDrag(this.gridLayout.findIndex(event), event.getX(), event.getY());
                    if (dragged) {
                        setEditMode(true);
                        this.panned = true;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Closes whatever editing UI is open (dialogs, sub menu, modify popup, assistant panel, colour
     * picker) and reports whether anything was closed. clearSelection only matters when the modify
     * popup was open: then the outline and active cell are cleared as well.
     */
    private boolean resetEditingState(boolean clearSelection) {
        boolean doRefresh = false;
        if (this.dialogHelper != null) {
            doRefresh = this.dialogHelper.dismissAll();
        }
        if (this.toolbar != null && this.toolbar.isSubMenuShowing()) {
            this.toolbar.hideSubMenu();
            // Closing a sub menu also closes its tool, so the current id goes back to 504430592.
            ViewState.ResourceIds.setCurrentId(504430592);
            doRefresh = true;
        }
        this.toolbar.clearSelection();
        if (this.modifyPopup != null && this.modifyPopup.isShowing() && this.modifyPopup.toggle(false, false)) {
            doRefresh = true;
            if (clearSelection) {
                this.renderer.setDrawSelectedLine(false);
                this.collageItems.setActiveIndex(-1);
            }
        }
        // An open assistant panel is closed with its animation and keeps the shuffle button
        // hidden; with no panel open, any non-pile layout shows the button again.
        if (this.subMenu != null && this.subMenu.isPanelShown()) {
            doRefresh = true;
            updateAssistantVisibility(View.GONE);
            this.toolbar.setMiddleButtonVisible(false);
            this.autoLayoutEnabled = false;
        } else if (!this.pileLayout) {
            this.toolbar.setMiddleButtonVisible(true);
            this.autoLayoutEnabled = true;
        }
        if (this.colorPicker != null && this.colorPicker.isShowing()) {
            doRefresh |= this.colorPicker.togglePopup(false, true);
        }
        // A redraw is scheduled even when nothing was closed.
        invalidateAsync();
        return doRefresh;
    }

    @Override
    public void onResumeEditor() {
        if (this.toolbar != null) {
            this.toolbar.refreshOverlays();
        }
        if (this.modifyPopup != null && this.modifyPopup.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(CollageEditPresenter.this.modifyPopup == null || CollageEditPresenter.this.gridLayout == null)) {
                        CollageEditPresenter.this.modifyPopup.toggleAtRect(true, CollageEditPresenter.this.gridLayout.getCellRect(CollageEditPresenter.this.selectedIndex));
                    }
                }
            }, 250L);
        }
    }

    @Override
    public void onSave() {
        this.colorPicker.release();
        this.colorPicker = null;
        this.toolbar.setMiddleButtonVisible(false);
        this.autoLayoutEnabled = false;
        // From here on onDraw paints only black.
        this.drawEnabled = false;
        if (this.modifyPopup != null) {
            this.modifyPopup.release();
            this.modifyPopup = null;
        }
        if (this.subMenu != null) {
            this.subMenu.release();
        }
        this.subMenu = null;
        if (this.saveTask != null) {
            this.saveTask.release();
            this.saveTask = null;
        }
        if (this.swapPreview != null) {
            this.swapPreview.release();
            this.swapPreview = null;
        }
        // The renderer is recycled while holding the lock, so a save already rendering inside
        // saveCollageImage finishes first; nulling the lock afterwards makes later saves return
        // null.
        if (this.stateLock != null) {
            synchronized (this.stateLock) {
                if (this.renderer != null) {
                    this.renderer.recycle();
                    this.renderer = null;
                }
            }
            this.stateLock = null;
        }
        this.gridLayout = null;
        this.collageItems = null;
    }

    @Override
    public void requestLayoutView() {
        this.editorHost.clearAll();
        this.toolbar.relayout();
        this.toolbar.relayoutButtons();
        if (this.subMenu != null) {
            this.subMenu.attachToLayout();
            if (ViewState.ResourceIds.getCurrentId() == 506462210) {
                showAssistantLayout(16);
                this.subMenu.updateArrowMargin();
            }
        }
        if (this.gridLayout != null) {
            this.renderer.layoutCanvas(this.renderer.getViewRatio(), getBufferWidth(), getBufferHeight());
            this.renderer.onDetach();
        }
        if (this.modifyPopup != null && this.modifyPopup.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CollageEditPresenter.this.modifyPopup.toggleAtRect(true, CollageEditPresenter.this.gridLayout.getCellRect(CollageEditPresenter.this.selectedIndex));
                }
            }, 250L);
        }
        if (this.colorPicker != null) {
            this.colorPicker.detach();
        }
        if (this.swapPreview != null) {
            finishSwapPreview(null);
        }
        setupMiddleButton();
        // The button stays hidden when it was hidden before the relayout or the layout is a pile
        // layout.
        if (!this.autoLayoutEnabled || this.pileLayout) {
            this.toolbar.setMiddleButtonVisible(false);
        } else {
            this.toolbar.setMiddleButtonVisible(true);
        }
        this.dialogHelper.reapplyLayouts();
    }

    @Override
    public void setupEditView() {
        if (isGridVisible()) {
            this.pendingAction = 0;
            return;
        }
        boolean doRefresh = resetEditingState(true);
        this.tapTogglePending = false;
        doRefresh |= this.dialogHelper.dismissAll();
        if (this.pileLayout) {
            if (this.toolbar != null) {
                this.toolbar.setMiddleButtonVisible(false);
            }
            this.autoLayoutEnabled = false;
        } else {
            if (this.toolbar != null) {
                this.toolbar.setMiddleButtonVisible(true);
            }
            this.autoLayoutEnabled = true;
        }
        // With pendingAction 4 and a context the editor leaves. Otherwise, with no saved image or
        // an editing host, the save-changes dialog 8 opens and pendingAction returns to 0; if
        // dialog 8 is already showing, pendingAction stays 4. A saved, unedited collage without
        // pendingAction 4 does nothing here.
        if (!doRefresh) {
            if (this.pendingAction != 4 || this.context == null) {
                if (this.savedUri == null || this.editorHost.isEditing()) {
                    this.pendingAction = 4;
                    if (!this.dialogHelper.isDialogShowing(8)) {
                        this.dialogHelper.toggleDialog(8);
                        this.pendingAction = 0;
                        return;
                    }
                    return;
                }
                return;
            }
            ((MultiGridActivity) this.context).switchMode(771751936, -1);
            this.pendingAction = 0;
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!event.isCanceled()) {
                    if (this.savedUri != null && !this.editorHost.isEditing()) {
                        this.pendingAction = 4;
                    }
                    setupEditView();
                    break;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (this.editorHost != null) {
                    this.editorHost.canClose();
                }
                if (this.toolbar != null) {
                    this.toolbar.performTap();
                    break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onNext() {
    }

    @Override
    public void onLayerChanged(int layer) {
        if (!this.layoutReady) {
            resumeEditor();
        }
    }

    @Override
    public void onLayout() {
        this.sizeChanged = true;
        int width = getBufferWidth();
        int height = getBufferHeight();
        this.clipRect.set(0, 0, width, height);
        this.renderer.updateSize(width, height);
        this.toolbar.setSelectedPosition(width);
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CollageEditPresenter.this.setLayerType(View.LAYER_TYPE_SOFTWARE);
            }
        });
    }

    @Override
    public void onModeChanged(int itemId) {
        resetEditingState(true);
        this.pendingAction = itemId;
        this.tapTogglePending = false;
        switch (itemId) {
            case android.R.id.home:
                // Outside the text editor, home starts PhotoRetouching. Inside it, home pops the
                // fragment through popBackStack() and sets returnToHome again.
                if (returnToHome) {
                    this.context.startActivity(new Intent(this.context, PhotoRetouching.class));
                    ((MultiGridActivity) this.context).switchMode(771751936, -1);
                    return;
                }
                AppLog.log("Back from text");
                ((MultiGridActivity) this.context).getSupportFragmentManager().popBackStack();
                returnToHome = true;
                return;
            case R.id.menu_save:
                // Save sets pendingAction 4 and opens dialog 8. If the dialog is already showing
                // the 4 is kept, otherwise it returns to 0.
                this.pendingAction = 4;
                if (!this.dialogHelper.isDialogShowing(8)) {
                    this.dialogHelper.toggleDialog(8);
                    this.pendingAction = 0;
                    return;
                }
                return;
            case R.id.photoeditor_menu_new:
                this.context.startActivity(new Intent(this.context, PhotoRetouching.class));
                ((MultiGridActivity) this.context).switchMode(771751936, -1);
                return;
            case R.id.photoeditor_menu_gallery:
                galleryOpened = true;
                openGallery();
                return;
            case R.id.photoeditor_menu_share:
                // Without a saved image, or with an editing host, share saves first. onWorkDone
                // runs setEditMode(false) and then calls back here with the same id to share the
                // saved uri.
                if (this.savedUri == null || this.editorHost.isEditing()) {
                    startSaveTask();
                    return;
                } else {
                    startShare(this.context, ImagePicker.createShareIntent(this.savedUri), true);
                    return;
                }
            case R.id.photoeditor_menu_setas:
                if (this.savedUri == null || this.editorHost.isEditing()) {
                    startSaveTask();
                    return;
                } else {
                    startShare(this.context, ImagePicker.createAttachIntent(this.savedUri), false);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Registers the set-as dialog on every onHide; unlike share there is no hasDialog check.
     */
    private void setupSetAsDialog() {
        this.dialogHelper.addDialog(4096, R.id.photoeditor_menu_setas, R.string.setas, false, null, android.R.style.Theme_DeviceDefault_Dialog);
        this.dialogHelper.finishItems();
    }

    /**
     * Asks for as many photos as there are free slots and shows a toast instead when none are
     * left.
     */
    private void pickPhotos() {
        int maxCount = this.collageItems.remainingSlots();
        if (maxCount < 1) {
            CollageUtils.showLongToast(this.context, R.string.maximum_number_of_images_reached);
        } else {
            ImagePicker.pickMultipleFor(this.context, maxCount, new PhotoPickListener() {
                @Override
                public void onPhotoPicked(PhotoRetouching.PhotoItem item, Bitmap image) {
                    // The callback restores the cell at the index held in the picked item's
                    // rotation field, then restores every cell: with three cells, k = 3, 2, 1
                    // visits indexes 0, 1 and 2.
                    CollageEditPresenter.this.collageItems.get(item.rotation).restoreBitmap();
                    for (int k = CollageEditPresenter.this.collageItems.size(); k > 0 && CollageEditPresenter.this.collageItems.size() >= k; k--) {
                        CollageEditPresenter.this.collageItems.get(CollageEditPresenter.this.collageItems.size() - k).restoreBitmap();
                    }
                    // The photo count changed, so the layout is re-fitted and the collage marked
                    // edited.
                    CollageEditPresenter.this.applyLayoutStyle(CollageEditPresenter.this.layoutStyle);
                    CollageEditPresenter.this.setEditMode(true);
                }
            });
        }
    }

    /**
     * replaceOnly skips the full-collage check, since a replacement does not add a cell.
     */
    private void pickNewPhoto(boolean replaceOnly) {
        if (this.collageItems.size() >= CellList.MAX_CELLS && !replaceOnly) {
            CollageUtils.showLongToast(this.context, R.string.maximum_number_of_images_reached);
        } else {
            ImagePicker.pickImageFor(this.context, new PhotoPickListener() {
                @Override
                public void onPhotoPicked(PhotoRetouching.PhotoItem item, Bitmap image) {
                    // With no selection the picked photo stays appended as the last cell.
                    if (CollageEditPresenter.this.selectedIndex < 0) {
                        CollageEditPresenter.this.collageItems.get(CollageEditPresenter.this.collageItems.size() - 1).restoreBitmap();
                    } else {
                        // The picked photo is appended last; move it into the selected cell
                        ImageCropper picked = CollageEditPresenter.this.collageItems.get(CollageEditPresenter.this.collageItems.size() - 1);
                        // Example: cells [A, B, C, P] with cell 1 selected. Removing P gives [A,
                        // B, C], releasing and removing B gives [A, C], and inserting P at 1 gives
                        // [A, P, C].
                        CollageEditPresenter.this.collageItems.removeCell(CollageEditPresenter.this.collageItems.size() - 1);
                        CollageEditPresenter.this.collageItems.releaseCell(CollageEditPresenter.this.selectedIndex);
                        CollageEditPresenter.this.collageItems.removeCell(CollageEditPresenter.this.selectedIndex);
                        picked.restoreBitmap();
                        CollageEditPresenter.this.collageItems.add(CollageEditPresenter.this.selectedIndex, picked);
                    }
                    CollageEditPresenter.this.applyLayoutStyle(CollageEditPresenter.this.layoutStyle);
                    CollageEditPresenter.this.setEditMode(true);
                    // Clears the ready flag that replaceSelectedItem set when the picker was
                    // opened.
                    if (CollageUtils.ready) {
                        CollageUtils.ready = false;
                    }
                }
            });
        }
    }

    /**
     * Fills target with one rect per displayed cell from the template table for the photo count,
     * clamped between DEFAULT_SPAN and MAX_CELLS. One and two photos share TwoRowLayouts, and 4
     * photos use GridTemplates. A count outside 1 to 6 finds no table, leaving target as it was.
     */
    private void fillGridRects(int style, GridRectList target) {
        int displayCount = this.collageItems.size();
        float[][] rects = null;
        displayCount = Math.max(Math.min(displayCount, CellList.MAX_CELLS), CellList.DEFAULT_SPAN);
        switch (displayCount) {
            case 1:
            case 2:
                rects = TwoRowLayouts.selectPattern(style, this.proportion);
                break;
            case 3:
                rects = ThreeRowLayouts.selectPattern(style, this.proportion);
                break;
            case 4:
                rects = GridTemplates.getLayoutRatios(style, this.proportion);
                break;
            case 5:
                rects = GridLayouts.selectLayout(style, this.proportion);
                break;
            case 6:
                rects = PatternTable.selectPattern(style, this.proportion);
                break;
            default:
                break;
        }
        if (rects != null) {
            // The target is cleared only once a table was found, so a missing table keeps the old
            // rects.
            target.clear();
            for (int i = 0; i < displayCount; i++) {
                target.addRect(new RectF(rects[i][LayoutTemplateBase.indexLeft], rects[i][LayoutTemplateBase.indexTop], rects[i][LayoutTemplateBase.indexRight], rects[i][LayoutTemplateBase.indexBottom]));
            }
        }
    }

    /**
     * Re-fits the current layout style, for example after cells changed from outside.
     */
    public void refreshLayout() {
        applyLayoutStyle(this.layoutStyle);
    }

    /**
     * Chooses the layout index to show for the current photo count. When the count changed since
     * the last call, the grid's previous selection is looked up against the old count; otherwise
     * the requested style is looked up against the current count.
     */
    private void applyLayoutStyle(int style) {
        int bestLayout;
        int size = this.collageItems.size();
        int updated = this.lastSize;
        if (updated == 0 || size == 0) {
            updated = LayoutTemplateBase.getAbsoluteIndex(style, size);
        } else if (updated != size) {
            updated = LayoutTemplateBase.getAbsoluteIndex(this.gridLayout.getSelectedIndex(), updated);
        } else {
            updated = LayoutTemplateBase.getAbsoluteIndex(style, size);
        }
        // The cases fall through on purpose: each of these layouts gets its own offset past the regular styles
        int offset = 5;
        // Pile layouts land past the regular styles: 505413888 gives 4 - 3 = 1, 505413889 gives 2,
        // 505413890 gives 3 and 505413891 gives 4, each added to getMaxPanelCount. With a maximum
        // of 6, for example, 505413890 becomes 9.
        switch (updated) {
            case 505413888:
                offset = 4;
            case 505413889:
                offset--;
            case 505413890:
                offset--;
            case 505413891:
                offset--;
                bestLayout = offset + LayoutTemplateBase.getMaxPanelCount(size);
                break;
            default:
                // Regular styles are capped at the largest style the count supports.
                bestLayout = Math.min(style, LayoutTemplateBase.getMaxPanelCount(size));
                break;
        }
        // Only an actual change marks the collage edited.
        if (this.layoutStyle != bestLayout) {
            setEditMode(true);
            this.layoutStyle = bestLayout;
        }
        // The grid, its rects, the renderer's cell rects and the pile flags are refreshed in that
        // order, since each step reads the one before.
        this.gridLayout.setSelectedIndex(this.layoutStyle);
        fillGridRects(this.layoutStyle, this.gridLayout);
        this.renderer.updateCellRects(false);
        updateLayoutMode();
        // Remembered so the next call can tell whether the photo count changed.
        this.lastSize = size;
        invalidateAsync();
    }

    /**
     * Ensures the directory path ends with a slash, creates it, and picks a timestamp plus .jpg as
     * the file name. The name is kept in saveFileName, which onWorkStart uses to build the full
     * path.
     */
    private String prepareSaveDirectory() {
        this.savePath = CollageUtils.PHOTO_COLLAGE_DIR;
        if (this.savePath == null) {
            this.savePath = CollageUtils.PHOTO_COLLAGE_DIR;
        }
        if (!this.savePath.endsWith("/")) {
            this.savePath += "/";
        }
        CollageUtils.ensureDirectory(this.savePath);
        this.saveFileName = CollageUtils.currentTimestamp() + ".jpg";
        return this.savePath;
    }

    /**
     * Text and stickers are taken out of edit state before they are drawn into the saved image.
     */
    private void startSaveTask() {
        if (this.activeStickerView != null) {
            this.activeStickerView.setInEdit(false);
        }
        if (this.activeTextView != null) {
            this.activeTextView.setInEdit(false);
        }
        // onWorkStart saves the collage, remembers the uri and opens SavePhotoActivity on the
        // saved file. onWorkDone clears edit mode, then resumes a pending share or set-as, or
        // leaves the editor when pendingAction is 4.
        this.saveTask = new SaveTask(this.context, new SaveTask.SaveTaskCallback() {
            @Override
            public void onWorkStart() {
                String path = CollageEditPresenter.this.prepareSaveDirectory();
                CollageEditPresenter.this.savedUri = CollageEditPresenter.this.saveCollageImage(path);
                Intent intent = new Intent(CollageEditPresenter.this.context, SavePhotoActivity.class);
                intent.putExtra("EXTRAS_PATH_SAVED_PHOTO", CollageEditPresenter.this.savePath + CollageEditPresenter.this.saveFileName);
                CollageEditPresenter.this.context.startActivity(intent);
            }

            @Override
            public void onWorkDone() {
                CollageEditPresenter.this.setEditMode(false);
                if (CollageEditPresenter.this.pendingAction == R.id.photoeditor_menu_share || CollageEditPresenter.this.pendingAction == R.id.photoeditor_menu_setas) {
                    CollageEditPresenter.this.onModeChanged(CollageEditPresenter.this.pendingAction);
                    CollageEditPresenter.this.pendingAction = 0;
                } else if (CollageEditPresenter.this.pendingAction == 4) {
                    CollageEditPresenter.this.setupEditView();
                }
            }
        });
        this.saveTask.execute(new Void[0]);
    }

    /**
     * Renders the collage again at export size on a separate GridRectList and CollageCanvasView
     * that copy the on-screen spacing, roundness, selection, borderless flag, ratio, frames,
     * background and stickers, so the on-screen layout is left untouched. Returns the saved uri,
     * or null when there is no lock or no renderer.
     */
    private Uri saveCollageImage(String path) {
        Uri result = null;
        // onSave on the UI thread may null stateLock at any time, and inside it the renderer, then
        // the grid and cells: the whole export runs inside the lock, once the renderer is there.
        Object lock = this.stateLock;
        if (lock != null) {
            synchronized (lock) {
                if (this.renderer == null) {
                    return null;
                }
                computeSaveSize(this.saveWidth);
                // No cell is active while drawing the export; the on-screen selection is restored
                // at the end.
                this.collageItems.setActiveIndex(-1);
                Bitmap bitmap = Bitmap.createBitmap(this.saveWidth, this.saveHeight, Bitmap.Config.ARGB_8888);
                Canvas boundCanvas = new Canvas(bitmap);
                GridRectList layoutCopy = new GridRectList();
                CollageCanvasView exporter = new CollageCanvasView(this.context, layoutCopy, this.collageItems);
                fillGridRects(this.layoutStyle, layoutCopy);
                layoutCopy.setViewSize(this.saveWidth, this.saveHeight);
                layoutCopy.setSpacingLevel(this.gridLayout.getSpacingLevel());
                layoutCopy.setRoundnessLevel(this.gridLayout.getRoundnessLevel());
                layoutCopy.setSelectedIndex(this.gridLayout.getSelectedIndex());
                layoutCopy.setBorderless(this.gridLayout.isBorderless());
                exporter.layoutCanvas(this.renderer.getViewRatio(), this.saveWidth, this.saveHeight);
                exporter.setViewRatio(this.renderer.getViewRatio());
                exporter.setCollagePileFrameImg(this.renderer.getCollagePileFrameImg());
                exporter.setCollageBackGroundColor(this.renderer.getCollageBackGroundColor());
                if (this.renderer.getCollageBackGroundImg() != null) {
                    exporter.setBackgroundBitmap(this.renderer.getCollageBackGroundImg(), this.renderer.getCollageBackGroundImgId());
                }
                exporter.setCollageFrameImg(this.renderer.getCollageFrameImg());
                exporter.setCollageStickerImgs(this.renderer.getCollageStickerImgs());
                exporter.onDraw(boundCanvas);
                boundCanvas.save();
                // Text and stickers are views over the editor: mapped from the on-screen collage rect.
                Matrix toSave = new Matrix();
                toSave.setRectToRect(new RectF(this.gridLayout.getContentRect()), new RectF(layoutCopy.getContentRect()), Matrix.ScaleToFit.FILL);
                boundCanvas.concat(toSave);
                // Overlays are drawn in list order, so a view brought to front is painted last.
                for (View overlay : this.overlayViews) {
                    overlay.draw(boundCanvas);
                }
                boundCanvas.restore();
                result = ImageSaver.saveBitmap(this.context, path, CollageUtils.parentDirectory(path), this.saveFileName, bitmap, Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
                layoutCopy.clear();
                exporter.release();
                // The renderer and cells are checked again before restoring the on-screen ratio
                // and selection.
                if (this.renderer != null) {
                    this.renderer.setViewRatio(this.renderer.getViewRatio());
                }
                if (this.collageItems != null) {
                    this.collageItems.setActiveIndex(this.selectedIndex);
                }
            }
        }
        return result;
    }

    /**
     * Picks the export size. With subIndex below zero the width is the longer side of the best
     * photo, capped at maxWidth, and the height follows the canvas ratio: a 1500 x 3000 photo with
     * max 2000 gives width 2000, and a ratio of 1.5 would give height 3000. Otherwise the frame
     * bitmap's own size is used. With no best photo the size stays unchanged.
     */
    private void computeSaveSize(int maxWidth) {
        int bestIndex = this.collageItems.findBestIndex();
        if (bestIndex >= 0) {
            int subIndex = LayoutTemplateBase.getSubIndex(this.gridLayout.getSelectedIndex(), this.collageItems.size());
            if (subIndex < 0) {
                DebugLog.log("isPileStyle");
                this.saveWidth = Math.min(maxWidth, Math.max(this.collageItems.get(bestIndex).getImageWidth(), this.collageItems.get(bestIndex).getImageHeight()));
                this.saveHeight = (int) (((float) this.saveWidth) * this.renderer.getCanvasProportionRatio());
                return;
            }
            DebugLog.log("isPileStyle else");
            this.saveWidth = this.renderer.getCollagePileFrameImg().getWidth();
            this.saveHeight = this.renderer.getCollagePileFrameImg().getHeight();
        }
    }

    /**
     * Creates the renderer if needed, fits the layout, copies the buffer size into clipRect once
     * it is known, marks the layout ready and redraws.
     */
    private void resumeEditor() {
        if (this.renderer == null) {
            this.renderer = new CollageCanvasView(this.context, this.gridLayout, this.collageItems);
        }
        applyLayoutStyle(this.layoutStyle);
        if (this.sizeChanged || (getBufferWidth() != 0 && getBufferHeight() != 0)) {
            int width = getBufferWidth();
            int height = getBufferHeight();
            this.clipRect.set(0, 0, width, height);
            this.sizeChanged = false;
        }
        this.layoutReady = true;
        invalidateEditView();
    }

    /**
     * Picks the frame bitmap for a pile layout: each of the four pile layouts has a 1:1 set and
     * another set used for any other proportion.
     */
    private void updateFrameDrawable() {
        int imageCount = this.collageItems.size();
        int layoutIdx = LayoutTemplateBase.getAbsoluteIndex(this.gridLayout.getSelectedIndex(), imageCount);
        int layoutRes = 0;
        switch (layoutIdx) {
            case 505413888:
                layoutRes = this.proportion == 508559360 ? R.drawable.collage_photo_frame_1to1_001_01 : R.drawable.collage_photo_frame_9to16_001_01;
                break;
            case 505413889:
                layoutRes = this.proportion == 508559360 ? R.drawable.collage_photo_frame_1to1_002_01 : R.drawable.collage_photo_frame_9to16_002_01;
                break;
            case 505413890:
                layoutRes = this.proportion == 508559360 ? R.drawable.collage_photo_frame_1to1_003_01 : R.drawable.collage_photo_frame_9to16_003_01;
                break;
            case 505413891:
                layoutRes = this.proportion == 508559360 ? R.drawable.collage_photo_frame_1to1_004_01 : R.drawable.collage_photo_frame_9to16_004_01;
                break;
            default:
                break;
        }
        // Frame drawables follow each other by image count, starting at two images
        int pileResId = layoutRes + (imageCount - 2);
        // A frame is decoded only when its id differs from the last one loaded.
        if (pileResId != 0 && this.lastFrameRes != pileResId) {
            Bitmap pile = BitmapFactory.decodeResource(this.context.getResources(), pileResId);
            this.renderer.setCollagePileFrameImg(pile);
            this.lastFrameRes = pileResId;
        }
    }

    /**
     * With 507510784 drawableId is 2130837895, below the threshold, so a colour is used;
     * 507510785 gives 2130837896, the first drawable. On the colour path an anchor shows the
     * picker at the anchor's screen position, while a null anchor applies the current colour
     * silently. The drawable path closes the picker and adapts the background to the ratio.
     */
    private void selectBackgroundStyle(int resId, View anchor) {
        if (this.backgroundStyle != resId) {
            this.backgroundStyle = resId;
            setEditMode(true);
        }
        // The first style (507510784) stands for a plain colour; the others map to background drawables
        int drawableId = this.backgroundStyle - 507510784 + 2130837896 - 1;
        if (drawableId < 2130837896 && anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            this.colorPicker.showAt(true, location[0], location[1], true);
            setBackgroundColor(this.colorPicker.getCurrentColor());
        } else if (drawableId < 2130837896 && anchor == null) {
            setBackgroundColor(this.colorPicker.getCurrentColor());
        } else {
            int bgResId = adjustBackgroundForRatio(drawableId);
            this.renderer.setBackgroundBitmap(BitmapFactory.decodeResource(this.context.getResources(), bgResId), bgResId);
            this.colorPicker.togglePopup(false, true);
        }
    }

    /**
     * A different frame marks the collage edited; the frame is always reloaded for the current
     * proportion, with the style id offset from 509607937, so 509607938 gives index 1.
     */
    private void applyCollageFrame(int resId) {
        if (this.frameStyleId != resId) {
            this.frameStyleId = resId;
            setEditMode(true);
        }
        this.renderer.setCollageFrameImg(FrameLoader.getFrame(this.context, this.frameStyleId - 509607937, this.proportion));
    }

    private void onSkipFrame(int resId) {
    }

    /**
     * Adds a full-size text overlay to the editor layout and to overlayViews, then makes it the
     * one overlay in edit state.
     */
    private void addTextSticker(Drawable textDrawable, String textContent, Typeface typeface, int textColor, float[] shadow) {
        final BubbleTextView textView = new BubbleTextView(this.context, typeface, textColor, shadow, 0L);
        textView.setText(textContent);
        textView.setImageDrawable(textDrawable);
        textView.setScaleType(ImageView.ScaleType.FIT_XY);
        textView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDelete() {
                // Deleting removes the view from both the layout and the export list, so it no
                // longer appears in saved images.
                CollageEditPresenter.this.overlayViews.remove(textView);
                CollageEditPresenter.this.editorLayout.removeView(textView);
            }

            @Override
            public void onSelect(BubbleTextView textView) {
                // Selecting a text view takes the previous text or sticker out of edit state
                // before activating the new one.
                if (CollageEditPresenter.this.activeStickerView != null) {
                    CollageEditPresenter.this.activeStickerView.setInEdit(false);
                }
                CollageEditPresenter.this.activeTextView.setInEdit(false);
                CollageEditPresenter.this.activeTextView = textView;
                CollageEditPresenter.this.activeTextView.setInEdit(true);
            }

            @Override
            public void onClick(BubbleTextView textView) {
            }

            @Override
            public void onBringToFront(BubbleTextView textView) {
                // Only overlayViews is reordered: the view moves to the end and is drawn last into
                // the export, while this code leaves the on-screen child order unchanged.
                int currentIndex = CollageEditPresenter.this.overlayViews.indexOf(textView);
                if (currentIndex != CollageEditPresenter.this.overlayViews.size() - 1) {
                    BubbleTextView savedReference = (BubbleTextView) CollageEditPresenter.this.overlayViews.remove(currentIndex);
                    CollageEditPresenter.this.overlayViews.add(CollageEditPresenter.this.overlayViews.size(), savedReference);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.editorLayout.addView(textView, params);
        this.overlayViews.add(textView);
        setActiveText(textView);
    }

    /**
     * Adds an image in a BubbleTextView; tapping it opens the sticker menu on that view, whose
     * text callback was set in the constructor.
     */
    private void addStickerBubble(int drawableRes) {
        final BubbleTextView stickerView = new BubbleTextView(this.context);
        stickerView.setImageResource(drawableRes);
        stickerView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDelete() {
                CollageEditPresenter.this.overlayViews.remove(stickerView);
                CollageEditPresenter.this.editorLayout.removeView(stickerView);
            }

            @Override
            public void onSelect(BubbleTextView bubbleTextView) {
                if (CollageEditPresenter.this.activeStickerView != null) {
                    CollageEditPresenter.this.activeStickerView.setInEdit(false);
                }
                CollageEditPresenter.this.activeTextView.setInEdit(false);
                CollageEditPresenter.this.activeTextView = bubbleTextView;
                CollageEditPresenter.this.activeTextView.setInEdit(true);
            }

            @Override
            public void onClick(BubbleTextView bubbleTextView) {
                CollageEditPresenter.this.stickerMenu.setTarget(bubbleTextView);
                CollageEditPresenter.this.stickerMenu.show();
            }

            @Override
            public void onBringToFront(BubbleTextView bubbleTextView) {
                int currentIndex = CollageEditPresenter.this.overlayViews.indexOf(bubbleTextView);
                if (currentIndex != CollageEditPresenter.this.overlayViews.size() - 1) {
                    BubbleTextView savedReference = (BubbleTextView) CollageEditPresenter.this.overlayViews.remove(currentIndex);
                    CollageEditPresenter.this.overlayViews.add(CollageEditPresenter.this.overlayViews.size(), savedReference);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.editorLayout.addView(stickerView, params);
        this.overlayViews.add(stickerView);
        setActiveText(stickerView);
    }

    /**
     * Opens the text editor fragment over the editor. returnToHome is cleared so home pops the
     * fragment rather than leaving; the fragment receives the texture id and reports back through
     * onTextEdit.
     */
    private void openTextEditor(int textureRes) {
        setReturnToHome(false);
        TextEditFragment textEditFragment = new TextEditFragment().setCallback(this);
        Bundle args = new Bundle();
        args.putInt("KEY_ID_TEXTURE_TEXT", textureRes);
        textEditFragment.setArguments(args);
        ((MultiGridActivity) this.context).findViewById(R.id.fl_edittext_layout).setVisibility(View.VISIBLE);
        ((MultiGridActivity) this.context).getSupportFragmentManager().beginTransaction().replace(R.id.fl_edittext_layout, textEditFragment).addToBackStack("com.bsoft.fragments.TEXT_STICKER").commit();
    }

    /**
     * Keeps a single overlay in edit state across text and image stickers by turning both current
     * ones off before activating the new one.
     */
    private void setActiveText(BubbleTextView view) {
        if (this.activeStickerView != null) {
            this.activeStickerView.setInEdit(false);
        }
        if (this.activeTextView != null) {
            this.activeTextView.setInEdit(false);
        }
        this.activeTextView = view;
        this.activeTextView.setInEdit(true);
    }

    /**
     * Image stickers mirror text stickers, but are StickerViews tracked in activeStickerView.
     */
    private void addImageSticker(int imageRes) {
        final StickerView imageSticker = new StickerView(this.context);
        imageSticker.setImageResource(imageRes);
        imageSticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                CollageEditPresenter.this.overlayViews.remove(imageSticker);
                CollageEditPresenter.this.editorLayout.removeView(imageSticker);
            }

            @Override
            public void onSelect(StickerView imageSticker) {
                if (CollageEditPresenter.this.activeTextView != null) {
                    CollageEditPresenter.this.activeTextView.setInEdit(false);
                }
                CollageEditPresenter.this.activeStickerView.setInEdit(false);
                CollageEditPresenter.this.activeStickerView = imageSticker;
                CollageEditPresenter.this.activeStickerView.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView imageSticker) {
                int currentIndex = CollageEditPresenter.this.overlayViews.indexOf(imageSticker);
                if (currentIndex != CollageEditPresenter.this.overlayViews.size() - 1) {
                    StickerView savedReference = (StickerView) CollageEditPresenter.this.overlayViews.remove(currentIndex);
                    CollageEditPresenter.this.overlayViews.add(CollageEditPresenter.this.overlayViews.size(), savedReference);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.editorLayout.addView(imageSticker, params);
        this.overlayViews.add(imageSticker);
        setActiveSticker(imageSticker);
    }

    /**
     * Same single-edit rule as setActiveText, for image stickers.
     */
    private void setActiveSticker(StickerView view) {
        if (this.activeStickerView != null) {
            this.activeStickerView.setInEdit(false);
        }
        if (this.activeTextView != null) {
            this.activeTextView.setInEdit(false);
        }
        this.activeStickerView = view;
        view.setInEdit(true);
    }

    /**
     * Four backgrounds have ratio-specific variants. Outside 1:1 the square ones are swapped for
     * their 16_9 versions, and at 1:1 they are swapped back; for example, casualfun_02 becomes
     * casualfun_16_9_02 at 9:16. Any other id is returned unchanged.
     */
    private int adjustBackgroundForRatio(int resId) {
        if (this.proportion != 508559360) {
            switch (resId) {
                case R.drawable.collage_bg_04_casualfun_02:
                    resId = R.drawable.collage_bg_04_casualfun_16_9_02;
                    break;
                case R.drawable.collage_bg_04_casualfun_04:
                    resId = R.drawable.collage_bg_04_casualfun_16_9_04;
                    break;
                case R.drawable.collage_bg_04_casualfun_05:
                    resId = R.drawable.collage_bg_04_casualfun_16_9_05;
                    break;
                case R.drawable.collage_bg_04_casualfun_08:
                    resId = R.drawable.collage_bg_04_casualfun_16_9_08;
                    break;
                default:
                    break;
            }
        } else if (this.proportion != 508559361) {
            switch (resId) {
                case R.drawable.collage_bg_04_casualfun_16_9_02:
                    resId = R.drawable.collage_bg_04_casualfun_02;
                    break;
                case R.drawable.collage_bg_04_casualfun_16_9_04:
                    resId = R.drawable.collage_bg_04_casualfun_04;
                    break;
                case R.drawable.collage_bg_04_casualfun_16_9_05:
                    resId = R.drawable.collage_bg_04_casualfun_05;
                    break;
                case R.drawable.collage_bg_04_casualfun_16_9_08:
                    resId = R.drawable.collage_bg_04_casualfun_08;
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /**
     * Marks the collage edited before changing the renderer's background colour.
     */
    public void setBackgroundColor(int color) {
        setEditMode(true);
        this.renderer.setCollageBackGroundColor(color);
    }

    /**
     * Removes the selected cell unless the collage would drop below its minimum, in which case it
     * shows a toast formatted with 2. Two photos in a pile layout also refuse removal.
     */
    private void removeSelectedItem() {
        this.renderer.setDrawSelectedLine(false);
        if (this.collageItems.size() <= CellList.DEFAULT_SPAN) {
            CollageUtils.showShortToast(this.context, this.context.getResources().getString(R.string.collages_must_contain_at_least_pd_images, Integer.valueOf(2)));
            invalidateAsync();
        } else {
            int itemCount = this.collageItems.size();
            if (itemCount != 2 || LayoutTemplateBase.getSubIndex(this.gridLayout.getSelectedIndex(), itemCount) < 0) {
                // The cell's resources are released before it leaves the list; the options menu is
                // rebuilt, the layout re-fitted for the smaller count and the selection cleared.
                this.collageItems.releaseCell(this.selectedIndex);
                this.collageItems.removeCell(this.selectedIndex);
                ((Activity) this.context).invalidateOptionsMenu();
                applyLayoutStyle(this.layoutStyle);
                this.selectedIndex = -1;
                this.collageItems.setActiveIndex(this.selectedIndex);
                setEditMode(true);
            } else {
                CollageUtils.showShortToast(this.context, this.context.getResources().getString(R.string.collages_must_contain_at_least_pd_images, Integer.valueOf(2)));
                invalidateAsync();
            }
        }
    }

    /**
     * Opens the picker in replace mode, so a full collage still accepts it. CollageUtils.ready
     * stays set until the picker callback clears it, and savePath is reset.
     */
    private void replaceSelectedItem() {
        this.renderer.setDrawSelectedLine(false);
        pickNewPhoto(true);
        CollageUtils.ready = true;
        this.savePath = null;
    }

    /**
     * Clears the selection before picking extra photos.
     */
    private void openGallery() {
        this.selectedIndex = -1;
        pickPhotos();
    }

    /**
     * Turns the long-pressed cell into a floating preview: the cell becomes the drop origin, any
     * earlier preview is finished, and a copy sharing the cell's bitmap is cropped to the cell
     * rect. The source index is stored as the preview's layer, which finishSwapAnimation reads as
     * the start index.
     */
    private void startSwapPreview(MotionEvent event) {
        int idx = this.gridLayout.findIndex(event);
        if (idx >= 0) {
            this.collageItems.setDropIndex(idx);
            if (this.swapPreview != null) {
                finishSwapPreview(event);
            }
            ImageCropper source = this.collageItems.get(idx);
            ImageCropper display = new ImageCropper(this.context);
            display.setPhotoItem(new PhotoRetouching.PhotoItem());
            display.setBitmap(source.getBitmap());
            display.setCropRect(this.renderer.computeCellRect(display.getCropRect(), new RectF(this.gridLayout.getCellRect(idx)), false));
            Rect cropRect = display.getCropRect();
            this.swapPreview = new CellItem(this.context, null, display, true);
            this.swapPreview.setBounds(new RectF(cropRect), new PointF(cropRect.centerX(), cropRect.centerY()), new PointF(cropRect.left, cropRect.top), new PointF(cropRect.right, cropRect.top), new PointF(cropRect.right, cropRect.bottom), new PointF(cropRect.left, cropRect.bottom), 0);
            this.swapPreview.setLayer(idx);
            this.swapPreview.beginTouch(event.getX(), event.getY(), this.gridLayout.getCellRect(idx));
            this.dragMode = true;
        }
    }

    /**
     * Returns false when no preview exists. When the finger enters another cell, that cell becomes
     * selectedIndex and the drop slot, and the preview updates its display rect; for example,
     * moving from cell 0 into cell 2 sets selectedIndex to 2.
     */
    private boolean updateSwapPreview(MotionEvent event) {
        boolean handled = true;
        int idx = this.gridLayout.findIndex(event);
        if (this.swapPreview != null) {
            if (idx != this.selectedIndex) {
                this.selectedIndex = idx;
                this.collageItems.setDropSlot(idx);
                this.swapPreview.updateDisplayRect();
            }
            this.swapPreview.dragHandle(event.getX(), event.getY());
            this.dragMode = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Hands the preview to the drop animation, then clears the preview reference, the active cell,
     * the selection and the tap toggle.
     */
    private void finishSwapPreview(MotionEvent event) {
        if (this.swapPreview != null) {
            finishSwapAnimation(event);
            this.swapPreview = null;
            this.collageItems.setActiveIndex(-1);
            this.selectedIndex = -1;
            this.tapTogglePending = false;
        }
    }

    /**
     * Configures the shuffle button found in the activity: square, using the same dimension for
     * width and height, aligned to the parent's right edge with dimension-based margins.
     */
    private void setupMiddleButton() {
        this.middleButton = (Button) ((Activity) this.context).findViewById(R.id.middle_button);
        int buttonWidth = this.context.getResources().getDimensionPixelSize(R.dimen.middle_button_shuffle_height);
        int buttonHeight = this.context.getResources().getDimensionPixelSize(R.dimen.middle_button_shuffle_height);
        if (this.middleButton != null) {
            this.middleButton.setHorizontalFadingEdgeEnabled(true);
            this.middleButton.setFocusable(true);
            this.middleButton.setClickable(true);
            this.middleButton.setBackgroundResource(R.drawable.on_focus_shuffle);
            this.middleButton.setWidth(buttonWidth);
            this.middleButton.setHeight(buttonHeight);
            this.middleButton.setSingleLine();
            this.middleButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = (int) this.context.getResources().getDimension(R.dimen.middle_button_left_right_margin);
            params.topMargin = (int) this.context.getResources().getDimension(R.dimen.middle_auto_button_top_margin);
            this.middleButton.setLayoutParams(params);
            // Shuffle: pick a random background and a random layout
            this.middleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A shuffle is ignored while the gallery flag is set, CollageUtils is ready or
                    // a grid animation is visible; otherwise open UI is closed and a new
                    // background and layout are picked.
                    if (!CollageEditPresenter.galleryOpened && !CollageUtils.isReady() && !CollageEditPresenter.this.isGridVisible()) {
                        CollageEditPresenter.this.resetEditingState(true);
                        CollageEditPresenter.this.shuffleBackground();
                        CollageEditPresenter.this.shuffleCells();
                    }
                }
            });
        }
    }

    /**
     * Candidate ids run from 507510784 to 507510784 + count - 1. The first means a random colour:
     * each channel is 0 to 254, because Math.random() is below 1 and the cast truncates. Any other
     * id is applied through selectBackgroundStyle.
     */
    private void shuffleBackground() {
        ArrayList<Integer> styles = new ArrayList<>();
        int count = LayoutTemplateBase.getDefaultBorder();
        for (int i = 0; i < count; i++) {
            styles.add(Integer.valueOf(507510784 + i));
        }
        Collections.shuffle(styles);
        int picked = styles.get(0);
        if (picked == 507510784) {
            setBackgroundColor(Color.rgb((int) (Math.random() * 255.0), (int) (Math.random() * 255.0), (int) (Math.random() * 255.0)));
        } else {
            selectBackgroundStyle(picked, null);
        }
        styles.clear();
    }

    /**
     * Applies a random style among 505413632 + i for each panel the photo count allows; with 3
     * panels that is one of 505413632 to 505413634. A count of 0 changes nothing.
     */
    public void shuffleLayoutStyle(int imageCount) {
        ArrayList<Integer> styles = new ArrayList<>();
        int count = LayoutTemplateBase.getPanelCount(imageCount);
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                styles.add(Integer.valueOf(505413632 + i));
            }
            Collections.shuffle(styles);
            applyLayoutStyle(styles.get(0).intValue());
        }
    }

    /**
     * Hands selection, proportion, layout, background, colour and saveMaxResId to the activity.
     * colorPicker is read without a check, so this must run before onSave.
     */
    public void saveStateToActivity() {
        ((MultiGridActivity) this.context).setPendingConfig(this.selectedIndex, this.proportion, this.layoutStyle, this.backgroundStyle, this.colorPicker.getCurrentColor(), this.saveMaxResId);
    }

    /**
     * The proportion is set first, because the layout tables and background variants depend on it.
     * The colour is set before selectBackgroundStyle so a colour style shows the restored colour.
     */
    public void restoreState(int selected, int ratio, int style, int background, int color, int saveMax) {
        setProportion(ratio);
        applyLayoutStyle(style);
        this.colorPicker.setCurrentColor(color);
        selectBackgroundStyle(background, null);
        this.saveMaxResId = saveMax;
    }

    /**
     * Animates a shuffle: each cell is snapshotted as a copy placed in its current rect, a random
     * layout is applied, and each snapshot then moves from its old rect to the new rect at the
     * same index.
     */
    private void shuffleCells() {
        final ArrayList<CellItem> cells = new ArrayList<>();
        for (int i = 0; i < this.gridLayout.size(); i++) {
            ImageCropper source = this.collageItems.get(i);
            RectF cellRect = this.gridLayout.getCellRect(i);
            // The field keeps only the last copy; earlier copies are reached through their
            // CellItem, which the cleanup releases.
            this.shuffleCopy = new ImageCropper(this.context);
            PhotoRetouching.PhotoItem item = new PhotoRetouching.PhotoItem();
            item.uri = source.getImageUri();
            this.shuffleCopy.setPhotoItem(item);
            this.shuffleCopy.setBitmap(source.getBitmap());
            this.shuffleCopy.setCropRect(new Rect(source.getCropRect()));
            CellItem cell = new CellItem(this.context, null, this.shuffleCopy, false);
            cell.beginTouch(cellRect.centerX(), cellRect.centerY(), cellRect);
            cells.add(cell);
        }
        // The layout changes only after the snapshots are taken, so they still hold the old rects.
        shuffleLayoutStyle(this.collageItems.size());
        ArrayList<RectF> targets = new ArrayList<>();
        for (int i = 0; i < this.gridLayout.size(); i++) {
            targets.add(this.gridLayout.getCellRect(i));
        }
        final ArrayList<ItemTransition> transitions = new ArrayList<>();
        int k = 0;
        // The k-th snapshot goes to the k-th new rect, pairing old and new cells by index.
        for (CellItem entry : cells) {
            ItemTransition transition = new ItemTransition(entry);
            transition.setTargetRect(targets.get(k));
            transition.computeOffsets();
            // Shuffle transitions start from the item's source rect; swap transitions instead
            // start flagged finished.
            transition.resetCurrentRect();
            transitions.add(transition);
            k++;
        }
        showGrid(250, false, transitions, new AnimationView.AnimationListener() {
            @Override
            public Rect computeRect(Rect startCell, RectF destination) {
                return CollageEditPresenter.this.renderer.computeCellRect(startCell, destination, false);
            }

            @Override
            public void onAnimationEnd() {
                // When the animation ends the renderer draws only the background, leaving the
                // photos to the animated items.
                CollageEditPresenter.this.renderer.setJustDrawBackground(true);
            }

            @Override
            public void onRunningChanged(boolean stopped) {
                // Also when stop() cuts the animation short (the surface goes), unless the editor
                // is torn down, so the collage shows its photos again.
                if (!stopped || CollageEditPresenter.this.renderer != null) {
                    CollageEditPresenter.this.renderer.setJustDrawBackground(false);
                }
                if (CollageEditPresenter.this.shuffleCopy != null) {
                    CollageEditPresenter.this.shuffleCopy.releaseResources();
                }
                // The transitions and cells are released one by one from the front and the lists
                // emptied, so nothing from the shuffle remains.
                while (transitions.size() > 0) {
                    transitions.get(0).release();
                    transitions.remove(0);
                }
                transitions.clear();
                while (cells.size() > 0) {
                    cells.get(0).release();
                    cells.remove(0);
                }
                cells.clear();
                CollageEditPresenter.this.shuffleCopy = null;
            }

            @Override
            public void onDraw(Canvas canvas) {
                CollageEditPresenter.this.renderer.onDraw(canvas);
            }
        });
        invalidateEditView();
    }

    /**
     * Finishes a swap drag. A release outside the grid cancels it: the drop state is reset and the
     * preview released. Otherwise the preview flies to the released cell while a copy of that
     * cell's photo grows from half size in the origin cell, and the two cells are swapped once the
     * animation completes.
     */
    private void finishSwapAnimation(MotionEvent event) {
        ArrayList<CellItem> cells = new ArrayList<>();
        ArrayList<RectF> targets = new ArrayList<>();
        final int startIdx = this.swapPreview.getLayer();
        final int endIdx = this.gridLayout.findIndex(event);
        RectF startRect = this.gridLayout.getCellRect(endIdx);
        if (endIdx <= -1) {
            this.selectedIndex = -1;
            this.collageItems.resetDrop();
            if (this.swapPreview != null) {
                this.swapPreview.endDrag();
                this.swapPreview.release();
                this.swapPreview = null;
            }
            return;
        }
        cells.add(this.swapPreview);
        targets.add(startRect);
        RectF targetRect = this.gridLayout.getCellRect(this.collageItems.getDropIndex());
        RectF dropRect = new RectF();
        Matrix matrix = new Matrix();
        // The clone starts at half size around the origin cell's centre: a cell from (0,0) to
        // (400,400) gives (100,100) to (300,300).
        matrix.setScale(0.5f, 0.5f, targetRect.centerX(), targetRect.centerY());
        matrix.mapRect(dropRect, targetRect);
        ImageCropper source = this.collageItems.get(endIdx);
        // The editor for the clone gets its own copy of the bitmap, while the cropper shares the
        // original.
        Bitmap copy = Bitmap.createBitmap(source.getBitmap());
        ImageCropper clone = new ImageCropper(this.context);
        clone.setPhotoItem(new PhotoRetouching.PhotoItem());
        clone.setBitmap(source.getBitmap());
        clone.setCropRect(this.renderer.computeCellRect(clone.getCropRect(), dropRect, false));
        CollageEditor cellEditor = new CollageEditor();
        cellEditor.load(this.context, copy, source.getImageUri(), 5);
        CellItem cloneItem = new CellItem(this.context, cellEditor, clone, true);
        cloneItem.beginTouch(dropRect.centerX(), dropRect.centerY(), dropRect);
        cells.add(cloneItem);
        targets.add(targetRect);
        ArrayList<ItemTransition> transitions = new ArrayList<>();
        int k = 0;
        for (CellItem entry : cells) {
            ItemTransition transition = new ItemTransition(entry);
            transition.setTargetRect(targets.get(k));
            transition.computeOffsets();
            transition.markFinished();
            transitions.add(transition);
            k++;
        }
        showGrid(350, true, transitions, new AnimationView.AnimationListener() {
            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onDraw(Canvas canvas) {
                CollageEditPresenter.this.renderer.onDraw(canvas);
            }

            @Override
            public void onRunningChanged(boolean stopped) {
                // The swap is applied only when the animation ran to its end; a stopped animation
                // leaves the cells in place. The preview is released in both cases if still
                // referenced.
                if (!stopped) {
                    CollageEditPresenter.this.collageItems.resetDrop();
                    CollageEditPresenter.this.collageItems.swap(startIdx, endIdx);
                    CollageEditPresenter.this.applyLayoutStyle(CollageEditPresenter.this.layoutStyle);
                    CollageEditPresenter.this.setEditMode(true);
                }
                if (CollageEditPresenter.this.swapPreview != null) {
                    CollageEditPresenter.this.swapPreview.endDrag();
                    CollageEditPresenter.this.swapPreview.release();
                    CollageEditPresenter.this.swapPreview = null;
                }
            }

            @Override
            public Rect computeRect(Rect startCell, RectF destination) {
                return CollageEditPresenter.this.renderer.computeCellRect(startCell, destination, false);
            }
        });
        invalidateEditView();
    }

    /**
     * Stores the flag, replaces any queued handler message with a new one so a burst of edits
     * reshapes the panel once, and enables or disables the host panel; returns the stored flag.
     */
    private boolean setEditMode(boolean enable) {
        this.editMode = enable;
        this.mainHandler.removeMessages(0);
        this.mainHandler.sendEmptyMessage(0);
        this.editorHost.setPanelEnabled(enable);
        return this.editMode;
    }

    /**
     * A layout with a sub index of zero or more is a pile layout: the assistant tool is disabled,
     * the grid is drawn without borders, the shuffle button is marked hidden and the frame bitmap
     * is reloaded.
     */
    private boolean updateLayoutMode() {
        this.pileLayout = LayoutTemplateBase.getSubIndex(this.gridLayout.getSelectedIndex(), this.collageItems.size()) >= 0;
        this.toolbar.setButtonState(!this.pileLayout, 506462210);
        this.gridLayout.setBorderless(this.pileLayout);
        if (this.pileLayout) {
            this.autoLayoutEnabled = false;
            updateFrameDrawable();
        }
        return this.pileLayout;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Trims cells beyond MAX_CELLS from the end, restores every remaining bitmap, re-fits the
     * layout and marks the collage edited.
     */
    public void onPhotoReceived(PhotoRetouching.PhotoItem item, Bitmap raw) {
        while (this.collageItems.size() > CellList.MAX_CELLS) {
            this.collageItems.removeCell(this.collageItems.size() - 1);
        }
        for (int i = 0; i < this.collageItems.size(); i++) {
            this.collageItems.get(i).restoreBitmap();
        }
        applyLayoutStyle(this.layoutStyle);
        setEditMode(true);
    }

    @Override
    public void onTextEdit(EditText editText) {
        AppLog.log("cb to onEditDone");
        float[] shadow = new float[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            shadow = new float[]{editText.getShadowRadius(), editText.getShadowDx(), editText.getShadowDy(), (float) editText.getShadowColor()};
        }
        addTextOverlayWrapper(editText.getBackground(), editText.getText().toString(), editText.getTypeface(), editText.getTextColors().getDefaultColor(), shadow);
    }

    /**
     * Describes one cell's move for the grid animation: the start rect comes from the item's
     * bounds, the target is set afterwards, and computeOffsets turns both into centre offsets and
     * size deltas, which the getters expose together with a KeyframeInterpolator.
     */
    public class ItemTransition {
        private CellItem item;
        private RectF targetRect;
        private RectF startRect;
        private RectF currentRect;
        private KeyframeInterpolator curve;
        private boolean finished;
        private float offsetX;
        private float offsetY;
        private float widthDelta;
        private float heightDelta;
        private float targetCenterX;
        private float targetCenterY;
        private float startCenterX;
        private float startCenterY;

        private ItemTransition(CellItem item) {
            this.item = null;
            this.targetRect = null;
            this.startRect = null;
            this.currentRect = null;
            this.curve = null;
            this.finished = false;
            this.item = item;
            // currentRect starts at the cell bounds. resetCurrentRect replaces it with the item's
            // source rect; targetRect stays as set.
            this.currentRect = item.getCellBounds();
            this.startRect = item.getBounds();
            this.curve = new KeyframeInterpolator();
        }


        private void resetCurrentRect() {
            this.currentRect = this.item.getSourceRect();
        }

        private void markFinished() {
            this.finished = true;
        }

        /**
         * Releases the wrapped cell and drops the target and current rects; the start rect is
         * kept.
         */
        public void release() {
            this.item.release();
            this.targetRect = null;
            this.currentRect = null;
        }

        /**
         * setTargetRect must come first. Example: start (0,0,100,100) and target (200,0,400,200)
         * give offsets 250 - 50 = 200 and 100 - 50 = 50, and width and height deltas of 100 each.
         */
        private void computeOffsets() {
            this.startCenterX = this.startRect.centerX();
            this.startCenterY = this.startRect.centerY();
            this.targetCenterX = this.targetRect.centerX();
            this.targetCenterY = this.targetRect.centerY();
            this.offsetX = this.targetCenterX - this.startCenterX;
            this.offsetY = this.targetCenterY - this.startCenterY;
            this.widthDelta = this.targetRect.width() - this.startRect.width();
            this.heightDelta = this.targetRect.height() - this.startRect.height();
        }

        public KeyframeInterpolator getCurve() {
            return this.curve;
        }

        public CellItem getItem() {
            return this.item;
        }

        public RectF getTargetRect() {
            return this.targetRect;
        }

        public RectF getStartRect() {
            return this.startRect;
        }

        public float getOffsetX() {
            return this.offsetX;
        }

        public float getOffsetY() {
            return this.offsetY;
        }

        public float getWidthDelta() {
            return this.widthDelta;
        }

        public float getHeightDelta() {
            return this.heightDelta;
        }

        public float getTargetCenterX() {
            return this.targetCenterX;
        }

        public float getTargetCenterY() {
            return this.targetCenterY;
        }

        public float getStartCenterX() {
            return this.startCenterX;
        }

        public float getStartCenterY() {
            return this.startCenterY;
        }

        public RectF getCurrentRect() {
            return this.currentRect;
        }

        public boolean isFinished() {
            return this.finished;
        }

        public void setTargetRect(RectF targetRect) {
            this.targetRect = targetRect;
        }
    }

    /**
     * Callback passed to ImagePicker.pickImageFor and pickMultipleFor; it runs with the picked
     * photo item and bitmap after the pick.
     */
    public interface PhotoPickListener {
        void onPhotoPicked(PhotoRetouching.PhotoItem photoItem, Bitmap bitmap);
    }
}
