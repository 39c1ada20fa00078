/*
 * Owns an editor screen's ImageEditView and relays its draw, touch and layout events, plus key
 * events from the owner, to a single EditorCallback. ViewState's current id decides which layout
 * is built. A subclass calls bindCallbacks with one object that implements both EditorCallback and
 * ViewSizeProvider. That call sets up the edit view, and under the two grid ids it also adds an
 * AnimationView just below the edit view. initEditView and setupEditView inflate a fresh editor
 * layout into main_view_layout. reload replays the callback lifecycle, and release saves, tears
 * down the views and drops the context.
 */
package com.studio.collageeditor.assistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.Gui.ImageEditView;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.multigrid.anim.AnimationView;
import com.studio.collageeditor.multigrid.render.CollageEditPresenter.ItemTransition;

import java.util.ArrayList;

abstract public class BaseEditorController {

	/**
	 * It is cast to Activity for every view lookup, so it must be an Activity.
	 */
	private Context context = null;
	/**
	 * Holds the layout inflated most recently by initEditView or setupEditView. initEditView moves
	 * the overlay views of the previous one into the new one.
	 */
	protected ViewGroup editorLayout;
	/**
	 * After bindCallbacks, this and viewCallback refer to the same object.
	 */
	private EditorCallback callback = null;
	private ViewSizeProvider viewCallback = null;
	private ImageEditView editView = null;
	/**
	 * Set only by attachGrid, which the class calls only under the two grid ids. It is nulled when
	 * a grid is replaced or released.
	 */
	private AnimationView gridView = null;
	//--------------------------------------------------------------------------------------------------
 	public BaseEditorController(Context context) {
		this.context =  context;
	}
//--------------------------------------------------------------------------------------------------
//call from owner
public void onResume(){
	
	//check child editor (grid menu ids)
	if(ViewState.getCurrentId() == 738197504 || ViewState.getCurrentId() == 504430592){
		// On resume the grid is rebuilt: attachGrid stops and removes any previous AnimationView,
		// then inserts a new one just below editView.
		final ViewGroup editorLayout = (ViewGroup)((Activity)context).findViewById(R.id.editview_main_layout);
		if(editorLayout != null){
			attachGrid(editorLayout, editView);
		}
	}
	
	//notify callback
	if(callback != null){
		callback.onResumeEditor();
	}
}
//-----------------------------------------------------------------
public void onPause(){
	
}
//-----------------------------------------------------------------------------------
//reload edit view based current menu
public void reload(){
	//set state
	ViewState.ResourceIds.setCurrentId(1);
	//raise event
	switch (ViewState.getCurrentId()) {
	// Both branches fire the same six callbacks. They differ only in order: under the grid ids
	// onMenuReady comes before onLayoutReady, otherwise after it.
	case 504430592:
	case 738197504:
		if(callback != null){
			callback.onHide();
			callback.onInit();
			callback.onMenuReady();
			callback.onLayoutReady();
			callback.onDetach();
			callback.onFinish();
		}		
		break;
	default:
		if(callback != null){
			callback.onHide();
			callback.onInit();
			callback.onLayoutReady();
			callback.onMenuReady();
			callback.onDetach();
			callback.onFinish();
		}
		break;
	}
	//force invalidate
	requestLayoutView();
	// Once the callbacks have run, the edit view is laid out again and redrawn so their changes
	// show.
	invalidateEditView();
}
//------------------------------------------------------------------------------------
//forward key event to callback
public boolean dispatchKeyEvent(int keyCode, KeyEvent keyEvent){
	// Returns false, meaning unhandled, when no callback has been bound yet.
	if(callback != null)
		return callback.onKey(keyCode, keyEvent);
	else
		return false;
}
//---------------------------------------------------------------------------------------
//forward touch event to callback
public boolean onTouchEvent(View view, MotionEvent motionEvent){
	if(callback != null)
		return callback.onTouch(view, motionEvent);
	else
		return false;
}

/**
 * The argument must implement both EditorCallback and ViewSizeProvider, or a cast fails. Both
 * fields are set before setupEditView because the listeners it installs call callback.
 */
protected void bindCallbacks(Object callbacks){
	//setup callbacks
	callback = (EditorCallback)callbacks;
	viewCallback = (ViewSizeProvider)callbacks;
	//setup views
	setupEditView();
	//setup main view layout
	final ImageEditView viewLayout = (ImageEditView)((Activity)context).findViewById(R.id.editview);
	if(viewLayout != null){
		// The view is looked up through the Activity, so it is the edit view that setupEditView
		// just attached, if any.
		viewLayout.setInitViewCallback(viewCallback);
	}
}
//-----------------------------------------------------------------------------------------------------------
protected void setLayerType(int type){
	// Only the three standard layer types are applied; any other value is ignored. Nothing happens
	// before an edit view exists.
	if(editView != null){
		switch (type) {
		case View.LAYER_TYPE_SOFTWARE :
				editView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				break;
		case View.LAYER_TYPE_HARDWARE :
				editView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				break;
		case View.LAYER_TYPE_NONE :
				editView.setLayerType(View.LAYER_TYPE_NONE, null);
				break;
		}
	}	
}
//----------------------------------------------------------------------------------------------------
//init view
public void initEditView(){
	//release current view
	if(editView != null){
		// The outgoing edit view is released before a new layout takes its place.
		editView.release();
	}

	//process layout
	final ViewGroup parentView = (ViewGroup) ((Activity)context).findViewById(R.id.main_view_layout);
	//inflate layout
	final ViewGroup oldLayout = editorLayout;
	// The layout is inflated without a parent, so its params come from the addView call below.
	// oldLayout keeps the previous layout so its overlay views can be moved afterwards.
	final ViewGroup mainLayout = editorLayout = (ViewGroup)((Activity)context).getLayoutInflater().inflate(R.layout.editor_main_view_layout, null);
	//get reference image editView
	editView = (ImageEditView)mainLayout.findViewById(R.id.editview);
	//setup image edit view touch
	if(editView != null){
		editView.setOnDrawCallback(new  ImageEditView
				.DrawCallback() {
			@SuppressLint("WrongCall")
			@Override
			public void onDrawOverlay(Canvas canvas) {
				if(canvas != null){
					callback.onDraw(canvas);
				}
			}
		});
		//bind event touch
		editView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch, handled or not, redraws the edit view after the callback has
				// processed it.
				boolean result = callback.onTouch(v, event);
				invalidateEditView();
				return result;
			}
		});
		//bind layout ready
		editView.setOnLayoutCallback(new ImageEditView
				.LayoutCallback() {			
			@SuppressLint("WrongCall")
			@Override
			public void onLayoutReady() {
				callback.onLayout();
			}
		});
		//bind view callback
		editView.setInitViewCallback(viewCallback);

		//add edit layout
		if(mainLayout != null){
			// Removing all views takes the old layout off screen, but oldLayout still holds its
			// own children for the move below.
			parentView.removeAllViews();
			parentView.addView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	//check to create animation view
	if(ViewState.getCurrentId() == 738197504 || ViewState.getCurrentId() == 504430592){
		// The grid goes below the new edit view, and hideGrid clears its canvas so nothing shows
		// until showGrid.
		attachGrid(mainLayout, editView);
		//hide default
		hideGrid();
	}

	//move the views laid over the old edit view (text, stickers) above the new one
	if(oldLayout != null){
		// i never advances, because each removal shifts the next overlay into slot i. For example,
		// children [grid, editview, text, sticker] start at i = 2: text moves, then sticker, and
		// the count drops to 2, which ends the loop. Order is kept and the overlays are appended
		// above the new edit view. If no editview is found, indexOfChild returns -1, so every
		// child moves.
		for(int i = oldLayout.indexOfChild(oldLayout.findViewById(R.id.editview)) + 1; i < oldLayout.getChildCount(); ){
			final View overlay = oldLayout.getChildAt(i);
			oldLayout.removeView(overlay);
			mainLayout.addView(overlay);
		}
	}
	
	//request layout
	if(callback != null){
		// Layout is requested only after the new views and any moved overlays are in place.
		callback.requestLayoutView();
	}
}
//-------------------------------------------------------------------------------------------------
protected void showGrid(int left, boolean fadeType, ArrayList<ItemTransition> transitions, AnimationView.AnimationListener listener){
	// Does nothing unless a grid was attached, which happens only under the grid ids.
	if(gridView != null){
		//bring grid view in front of the edit view, below the views laid over it
		AnimationView.bringAbove((ViewGroup)gridView.getParent(), gridView, editView);
		//update animation
		gridView.start(left, fadeType, transitions, editView, listener);
	}
}
//---------------------------------------------------------------------------------------------------
protected void hideGrid(){
	if(gridView != null){
		// Hiding only clears what the grid has drawn; the view stays in the layout.
		gridView.clearCanvas();
	}
}
//-------------------------------------------------------------------------------------------
protected boolean isGridVisible(){
	// Here "visible" means the grid animation is running; the result is false when there is no
	// grid.
	return (gridView != null) ? gridView.isRunning() : false;
}
//-----------------------------------------------------------------------------------
//release
 public void release(){
	//stop the grid and await its render thread first: its frames draw through what onSave releases
	if(gridView != null){
		gridView.surfaceDestroyed(gridView.getHolder());
	}
	//fire event save
	if(callback != null){
		// onSave runs after the grid's render thread has stopped.
		callback.onSave();
	} 
	
	//release edit view and animation view (the grid exists under the two grid menu ids)
	if(ViewState.getCurrentId() == 771751936 || ViewState.getCurrentId() == 738197504 || ViewState.getCurrentId() == 504430592){
		editView.release();
		if(gridView != null){
			((ViewGroup)gridView.getParent()).removeView(gridView);
			gridView.stop();
			gridView = null;
		}
	}else{
		// Under any other id the edit view is not released here, only forgotten.
		editView = null;
	}

	//release context
	context = null;
 }
//------------------------------------------------------------------------------------------------------------------
 public void invalidateEditView(){
	 // This must be called on the UI thread; invalidateAsync is the route from other threads.
	 if(editView != null){
		 editView.invalidate();
	 }
 }
 //-------------------------------------------------------------------------------------
 public void invalidateAsync(){
	 // After release the context is null, so nothing is posted. editView is checked again inside
	 // run because it may be cleared before the runnable executes.
	 if(context != null){
		 ((Activity)context).runOnUiThread(new Runnable() {
			 public void run() {
				 if(editView != null){
					 editView.invalidate();
				 }
				 
			 }
		});		 
	 }
 }
 //------------------------------------------------------------------------------------------------------------------
//get stored width-height
 protected int getBufferWidth(){
	// Both buffer sizes are 0 before an edit view exists and after release has nulled it.
	return (editView != null) ? editView.getViewBufferWidth() : 0;
 }
 //--------------------------------------------------------------------------------
 protected int getBufferHeight(){
	 return (editView != null) ? editView.getViewBufferHeight() : 0;
 }
 //---------------------------------------------------------------------
private void requestLayoutView(){
	// The edit view is found through the Activity rather than the field. If none is found, the
	// resulting NullPointerException is caught and printed.
	ImageEditView imageEditView = (ImageEditView)((Activity)context).findViewById(R.id.editview);
	try{
		imageEditView.requestLayout();
	}catch(NullPointerException ex){
		ex.printStackTrace();
	}
}
//--------------------------------------------------------------------------
private void attachGrid(final ViewGroup editorLayout,final View editView){
	// At most one grid exists: the old one is removed from its parent and stopped first. Adding at
	// editView's index shifts editView and the views after it up by one, so [editview, text]
	// becomes [grid, editview, text].
	if(gridView != null){
		((ViewGroup)gridView.getParent()).removeView(gridView);
		gridView.stop();
		gridView = null;
	}
	// The new grid goes just below the edit view, so text added over the edit view stays on top.
	gridView = new AnimationView(context);
	//attach to parent, keeping edit view above grid view
	editorLayout.addView(gridView, editorLayout.indexOfChild(editView));
}
//-----------------------------------------------------------------------------------------------
  private void setupEditView() {
   // The two grid ids and 721420288 inflate a new layout, 771751936 sets nothing up, and any other
   // id wires up the edit view already in the Activity.
   switch (ViewState.getCurrentId()) {
   case 504430592:
   case 721420288:
   case 738197504: {
      if (this.editView != null) {
       this.editView.release();
      }
      final ViewGroup parentView = (ViewGroup)((Activity) this.context).findViewById(R.id.main_view_layout);
      this.editorLayout = (ViewGroup)((Activity) this.context).getLayoutInflater().inflate(R.layout.editor_main_view_layout, null);
      //if available
      if(this.editorLayout != null){
       //clear, add view
       parentView.removeAllViews();
       parentView.addView(this.editorLayout);
       //get reference to image edit view
       this.editView = (ImageEditView)((Activity) this.context).findViewById(R.id.editview);
       if (this.editView != null) {
        this.editView.setOnDrawCallback(new ImageEditView.DrawCallback() {
         @SuppressLint({"WrongCall"})
         public void onDrawOverlay(Canvas canvas) {
          if (canvas != null) {
           BaseEditorController.this.callback.onDraw(canvas);
          }
         }
        });
        this.editView.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(View v, MotionEvent event) {
          boolean result = BaseEditorController.this.callback.onTouch(v, event);
          BaseEditorController.this.invalidateEditView();
          return result;
         }
        });
        this.editView.setOnLayoutCallback(new ImageEditView.LayoutCallback() {
         @SuppressLint({"WrongCall"})
         public void onLayoutReady() {
          BaseEditorController.this.callback.onLayout();
         }
        });
       }
       // 721420288 gets a fresh layout but no grid.
       if ((ViewState.getCurrentId()==738197504)||(ViewState.getCurrentId()==504430592)) {
        this.attachGrid(this.editorLayout, this.editView);
       }
      }
      return;
     }
   case 771751936:
      //nothing to set up
      return;
   default: {
      if (this.editView != null) {
       this.editView.release();
      }
      // On this path no layout is inflated and editorLayout is left as it was; the existing edit
      // view just gets new listeners.
      this.editView = (ImageEditView)((Activity) this.context).findViewById(R.id.editview);
      if (this.editView != null) {
       this.editView.setOnDrawCallback(new ImageEditView.DrawCallback() {
        @SuppressLint({"WrongCall"})
        public void onDrawOverlay(Canvas canvas) {
         if (canvas != null && BaseEditorController.this.callback != null) {
          BaseEditorController.this.callback.onDraw(canvas);
         }
        }
       });
       this.editView.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
         boolean result = BaseEditorController.this.callback.onTouch(v, event);
         BaseEditorController.this.invalidateEditView();
         return result;
        }
       });
       this.editView.setOnLayoutCallback(new ImageEditView.LayoutCallback() {
        @SuppressLint({"WrongCall"})
        public void onLayoutReady() {
         BaseEditorController.this.callback.onLayout();
        }
       });
      }
      return;
     }
   }
  }
	//-----------------------------------------------------------------------------------------------
	public static interface EditorCallback{
		/**
		 * reload fires onHide, onInit, onMenuReady, onLayoutReady, onDetach and onFinish. The edit
		 * view drives onDraw, onTouch and onLayout, and onLayout is separate from onLayoutReady.
		 * release fires onSave, and onResume fires onResumeEditor.
		 */
		void requestLayoutView();
		void onLayoutReady();
		void onMenuReady();
		void setupEditView();
		void onNext();
		void onStart();
		void onStop();
		void onInit();
		void onDetach();
		void onFinish();
		void onHide();
		void onDraw(Canvas canvas);
		void onLayout();
		void onSave();
		boolean onTouch(View view, MotionEvent event);
		boolean onKey(int key, KeyEvent event);
		void onResumeEditor();
		void onLayerChanged(int id);
		void onModeChanged(int id);
	}
	//----------------------------------------------------------
	public static interface ViewSizeProvider{
		/**
		 * Implemented by the same object as EditorCallback and handed to the edit view through
		 * setInitViewCallback.
		 */
		public int getTopInset();
		public int getBottomInset();
		public int getPadding();
	}
}
