/*
 * Hosts the multi-photo collage editor. It checks storage and the write permission, turns the
 * image URIs from the launch intent into photo items, loads them in a background task into a
 * shared cell list, and hands that list, the grid layout list and the controllers to a
 * CollageEditPresenter. switchMode is the single path for changing modes: it sets the global view
 * state id, releases the current presenter, then either builds a new presenter for the two editor
 * ids or releases everything and finishes for 771751936, and refreshes the menu. Pause and resume
 * save and restore the view state ids; resume rebuilds when controllers are gone. A denied
 * permission leads to a dialog that can open app settings, after which onResume starts loading.
 */
package com.studio.collageeditor.multigrid;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.PhotoRetouching;
import com.studio.collageeditor.StorageUtils;
import com.studio.collageeditor.ViewState;
import com.studio.collageeditor.loader.PhotoLoadTask;
import com.studio.collageeditor.assistant.BaseEditorController;
import com.studio.collageeditor.assistant.BottomBarController;
import com.studio.collageeditor.assistant.DialogManager;
import com.studio.collageeditor.assistant.ImagePicker;
import com.studio.collageeditor.assistant.PanelController;
import com.studio.collageeditor.multigrid.render.CollageEditPresenter;
import com.studio.collageeditor.util.CollageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class MultiGridActivity extends AppCompatActivity {

	private final int permissionRequestCode = 1001;
	/**
	 * Set when the dialog sends the user to app settings; onResume reads it to show the dialog
	 * again or to start loading once the permission has been granted.
	 */
	private boolean openingSettings = false;
	private Dialog permissionDialog = null;

	/**
	 * The ViewState ids captured in onPause and written back in onResume.
	 */
	private int savedState = 0;
	private int savedSubState = 0;

	/**
	 * Flag polled by StartupWatchdog; if it stays false the activity is closed.
	 */
	private boolean ready = false;

	private BaseEditorController editMode = null;
	private BottomBarController bottomBar = null;
	private PanelController toolPanel = null;
	private DialogManager menuController = null;
	private PhotoLoadTask loader = null;
	/**
	 * Set only by a pause while the permission is held, so onResume restores state only after such
	 * a pause.
	 */
	private boolean wasPaused = false;

	private CellList cellList = null;
	private GridRectList layoutList = null;
	private Toolbar toolbar;

	/**
	 * Grid settings stored by setPendingConfig. The next switchMode into an editor mode uses them
	 * instead of the caller's layout style, and clears them when that is 0 or less.
	 */
	private class PendingConfig {

		public int selectedIndex = -1;
		public int proportion = 0;
		public int layoutStyle = -1;
		public int backgroundStyle = 0;
		public int color = CollageUtils.getSuperWhiteColor();
		public int saveMaxResId = R.string.save_max_new;
	}

	private PendingConfig mPending = null;

	/**
	 * Polls the ready flag every 100 ms up to 50 times, about 5 s, and finishes the activity if it
	 * never becomes true. The constructor clears the flag on the creating thread; loadIntentImages
	 * sets it right after start, so normally the loop ends at its first check.
	 */
	private class StartupWatchdog extends Thread {

		public StartupWatchdog() {
			MultiGridActivity.this.ready = false;
		}

		@Override
		public void run() {
			int i = 0;
			while (!ready && i < 50) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				++i;
			}
			// i reaching 50 with the flag still false means the wait timed out.
			if (!ready && i == 50) {
				closeActivity();
				MultiGridActivity.this.ready = true;
				return;
			}
			MultiGridActivity.this.ready = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		CollageUtils.initColors(this);
		try {
			// Clear the permanent menu key flag so the overflow menu is always shown
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reads a private platform field by reflection; any failure is only logged and startup
			// goes on.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// prepareStorage always runs first and has already called finish when it returns false;
		// the editor is still set up in that case if the permission is missing, so the prompt can
		// be shown.
		if (prepareStorage()
				|| android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			setEditorContent();

			initControllers();
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Without the permission, the intent images are loaded once the prompt grants it
				// (onRequestPermissionsResult), or in onResume after the user returns from settings
				// with the permission granted.
				requestStoragePermission();
			} else {
				loadIntentImages(this.getIntent());
			}
		}

	}

	private void requestStoragePermission() {
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Clears a stored granted flag for this key before asking again.
			if (CollageUtils.getPermissionGranted(this, "CollageEditor")) {
				CollageUtils.setPermissionGranted(this, "CollageEditor", false);
			}

			android.support.v4.app.ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					permissionRequestCode);
		}
	}

	/**
	 * Dismisses any dialog still showing so only one is on screen; it cannot be cancelled, so the
	 * user must choose settings or cancel, and cancel finishes the activity.
	 */
	private void showPermissionDialog() {
		if (permissionDialog != null) {
			if (permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(
				getResources().getString(R.string
						.unable_to_open_ps_go_to_settings_permissions_then_allow_the_following_permissions_and_try_again),
				getResources().getString(R.string.collage_studio)))
				.setPositiveButton(CollageUtils.getStringResource(this, R.string.settings),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								openingSettings = true;
								Intent intent = new Intent();
								intent.setAction(
										android.provider.Settings
												.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.parse(
										"package:" + getApplicationContext().getPackageName());
								intent.setData(uri);
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				})
				.setCancelable(false);
		permissionDialog = builder.create();
		permissionDialog.show();
	}


	/**
	 * Returns false after finishing the activity when memory is low or the SD card is unavailable.
	 * Otherwise it creates both collage folders if missing and sets the ViewState flag: disabled
	 * in portrait, enabled otherwise.
	 */
	private boolean prepareStorage() {
		if (StorageUtils.isMemoryInsufficient(this)) {
			closeActivity();
			return false;
		}

		if (StorageUtils.isSdCardUnavailable(this)) {
			closeActivity();
			return false;
		}
		File hiddenDir = new File(CollageUtils.HIDDEN_PHOTO_COLLAGE_DIR + "/");
		if (!hiddenDir.isDirectory()) {
			hiddenDir.mkdirs();
		}

		File collageDir = new File(CollageUtils.PHOTO_COLLAGE_DIR + "/");
		if (!collageDir.isDirectory()) {
			collageDir.mkdirs();
		}
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewState.disable();
		} else {
			ViewState.enable();
		}

		return true;
	}

	/**
	 * Builds one photo item per URI in "selectedItems"; content URIs are resolved to a file path
	 * through CollageUtils and others use the URI's own path.
	 */
	private void loadIntentImages(Intent intent) {
		new StartupWatchdog().start();
		ready = true;

		ArrayList<PhotoRetouching.PhotoItem> toDecode = new ArrayList<PhotoRetouching.PhotoItem>();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			int imageCount = Math.min(extras.getInt("selectedCount"), CellList.MAX_CELLS);
			ArrayList<Uri> selectedItems = extras.getParcelableArrayList("selectedItems");

			if (selectedItems != null) {
				for (int i = 0; i < selectedItems.size(); ++i) {
					final PhotoRetouching.PhotoItem item = new PhotoRetouching.PhotoItem();
					item.useUri = true;
					item.uri = selectedItems.get(i);
					if ("content".equals(item.uri.getScheme())) {
						item.path = CollageUtils.getRealPathFromUri(this, item.uri);
					} else {
						item.path = item.uri.getPath();
					}
					toDecode.add(item);
				}
			}
		}

		int imageCount = toDecode.size();
		// With fewer items than CellList.DEFAULT_SPAN, including none, the user gets a toast and
		// switchMode(771751936) releases everything and finishes.
		if (toDecode == null || imageCount < CellList.DEFAULT_SPAN) {
			Log.d("mg.debug", "mDecode = " + toDecode + ", validImage = " + imageCount);
			CollageUtils.showLongToast(this,
					R.string.the_selected_files_are_not_supported_on_this_studio_select_other_files_and_try_again);
			switchMode(771751936, -1);
			return;
		}

		// The presenter is created before the loader starts so progress callbacks can refresh it.
		switchMode(738197504, 505413632);
		loader = new PhotoLoadTask(this, toDecode, cellList, 5);
		loader.setLoadCallback(new PhotoLoadTask.LoadCallback() {

			@Override
			public void onProgress(int progress) {
				// Negative progress and too few loaded cells both go through messageHandler. That
				// handler was created on the thread that built the activity, so the toast and
				// close run there even when the callback comes from the loader's thread.
				if (progress < 0) {
					messageHandler.sendEmptyMessage(0);
					return;
				}
				if (editMode != null && editMode instanceof CollageEditPresenter) {
					if (cellList.size() < CellList.DEFAULT_SPAN) {
						messageHandler.sendEmptyMessage(0);
						return;
					} else {
						((CollageEditPresenter) editMode).refreshLayout();
					}
				}
			}

			@Override
			public void onFinished() {
				onImagesLoaded();
			}
		});
		loader.start();
	}

	/**
	 * New empty lists and controllers; switchMode later passes these same objects to each
	 * presenter.
	 */
	private void initControllers() {
		layoutList = new GridRectList();
		cellList = new CellList();
		menuController = new DialogManager(this);
		toolPanel = new PanelController(this);
		bottomBar = new BottomBarController(this);
	}

	/**
	 * Unlike setEditorContent, this neither hides the text container nor sets up the toolbar.
	 */
	private void recreateLayout() {
		setContentView(R.layout.multigrid_editor);
		initControllers();
	}

	private boolean controllersReady() {
		return (menuController != null && toolPanel != null && bottomBar != null);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Without the permission, the dialog comes back only if the user went to settings or
			// it was already showing, and the paused flag is dropped so no saved state is restored
			// later.
			if (openingSettings || (permissionDialog != null && permissionDialog
					.isShowing())) {
				showPermissionDialog();
			}
			wasPaused = false;
			return;
		}

		// Back from settings with the permission granted, so the intent images are loaded now.
		if (openingSettings) {
			openingSettings = false;
			loadIntentImages(this.getIntent());
		}

		// Runs again because storage may have become unavailable while paused; it finishes the
		// activity in that case.
		prepareStorage();

		if (wasPaused) {
			ViewState.setCurrentId(savedState);
			ViewState.ResourceIds.setCurrentId(savedSubState);

			wasPaused = false;

			// If any controller was released, everything is released again, the layout rebuilt and
			// switchMode(771751936) called, which releases and finishes.
			if (!controllersReady()) {
				releaseResources();
				recreateLayout();
				switchMode(771751936, -1);
			} else {
				if (editMode != null) {
					editMode.onResume();
				}
			}
		}
	}

	@Override
	public void onPause() {
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			super.onPause();
			return;
		}
		if (editMode != null) {
			editMode.onPause();
		}

		// Saved only when the permission is held; without it the pause returns early and wasPaused
		// stays unchanged.
		savedState = ViewState.getCurrentId();
		savedSubState = ViewState.ResourceIds.getCurrentId();
		wasPaused = true;
		super.onPause();
	}

	/**
	 * If the fragment manager holds a visible fragment at fl_edittext_layout, back only pops it
	 * and stops there.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager() != null) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_edittext_layout);
			if (fragment != null && fragment.isVisible()) {
				getSupportFragmentManager().popBackStack();
				CollageEditPresenter.setReturnToHome(true);
				return true;
			}

		}
		// The presenter sees every key that is not consumed by popping the fragment.
		if (editMode != null) {
			editMode.dispatchKeyEvent(keyCode, event);

		}
		// Back is always consumed here; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Orientations other than portrait and landscape leave the ViewState flag as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewState.disable();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewState.enable();
		}
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// The layout is inflated again and the presenter rebuilds its views into it.
		setEditorContent();
		if (editMode != null) {
			editMode.initEditView();
		}
	}

	/**
	 * The editor layout with the text container hidden and its toolbar as the action bar (Up, no
	 * title); onCreate and a turn of the device both set it.
	 */
	private void setEditorContent() {
		setContentView(R.layout.multigrid_editor);
		findViewById(R.id.fl_edittext_layout).setVisibility(View.GONE);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle((CharSequence) null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any result whose first entry is not a grant, including an empty one, shows the settings
		// dialog.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadIntentImages(getIntent());
		} else {
			showPermissionDialog();
		}
	}

	@Override
	public void onDestroy() {
		releaseResources();
		super.onDestroy();
	}

	/**
	 * Releases and nulls each part in turn; the null checks let it run again after an earlier
	 * call, and afterwards controllersReady returns false.
	 */
	private void releaseResources() {
		if (loader != null) {
			loader.release();
		}
		loader = null;
		if (editMode != null) {
			editMode.release();
		}
		editMode = null;
		if (toolPanel != null) {
			toolPanel.dismiss();
		}
		toolPanel = null;
		if (menuController != null) {
			menuController.clearEntries();
		}
		menuController = null;
		if (bottomBar != null) {
			bottomBar.release();
		}
		bottomBar = null;
		if (cellList != null) {
			cellList.recycleAll();
		}
		cellList = null;
		if (layoutList != null) {
			layoutList.clear();
		}
		layoutList = null;
		ImagePicker.clearCallback();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only for the two ids that switchMode treats as editor modes.
		if (ViewState.getCurrentId() == 738197504 || ViewState.getCurrentId() == 504430592) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.collage_menu, menu);
		}

		if (toolPanel != null && toolPanel.getItemViews() != null && toolPanel.getItemViews().size() > 0) {
			for (int i = 0; i < toolPanel.getItemViews().size(); i++) {
				View view = toolPanel.getItemViews().get(i);
				// A visible tool item view with id 16 removes the share entry.
				if (view != null && view.getId() == 16 && view.getVisibility() == View.VISIBLE) {
					menu.removeItem(R.id.photoeditor_menu_share);
					break;
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		// Outside the two editor ids this returns false without calling super, so no menu is
		// shown.
		if (ViewState.getCurrentId() == 738197504 || ViewState.getCurrentId() == 504430592) {
			result = super.onPrepareOptionsMenu(menu);

			// The gallery entry is hidden once the cell list has no free slots; save entries are
			// always hidden and set-as is shown.
			if (menu != null && cellList.remainingSlots() == 0) {
				menu.findItem(R.id.photoeditor_menu_gallery).setVisible(false);
			}
			if (menu != null) {
				menu.findItem(R.id.menu_save_text).setVisible(false);
				menu.findItem(R.id.photoeditor_menu_save).setVisible(false);
				menu.findItem(R.id.photoeditor_menu_saveas).setVisible(false);
				menu.findItem(R.id.photoeditor_menu_setas).setVisible(true);
				if (toolPanel != null) {
					toolPanel.setMenu(menu);
				}
			}
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (editMode instanceof CollageEditPresenter) {
			((CollageEditPresenter) editMode).onModeChanged(item.getItemId());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CollageEditPresenter.galleryOpened = false;
		// A cancelled pick clears the picker callback and the CollageUtils ready flag.
		if (resultCode == RESULT_CANCELED) {
			ImagePicker.clearCallback();
			if (CollageUtils.ready) {
				CollageUtils.ready = false;
			}

		} else if (data != null) {
			// One empty photo item is made per selected count and handed to ImagePicker, which
			// fills the cell list from the result data.
			int imageCount = data.getExtras().getInt("selectedCount");
			com.studio.collageeditor.util.AppLog.log("MutiGridActivity has selectedCount=" + imageCount);
			ArrayList<PhotoRetouching.PhotoItem> list = new ArrayList<PhotoRetouching.PhotoItem>();
			while (imageCount > 0) {
				list.add(new PhotoRetouching.PhotoItem());
				--imageCount;
			}
			ImagePicker.handleActivityResult(this, null, cellList, list, requestCode, resultCode,
					data);

		}
	}

	public void setItemBitmap(PhotoRetouching.PhotoItem item, Bitmap bitmap) {
		if (editMode != null && editMode instanceof CollageEditPresenter) {
			((CollageEditPresenter) editMode).onPhotoReceived(item, bitmap);
		}
	}

	/**
	 * An id of -1 does nothing. The view state id is set before the old presenter saves its state,
	 * which can reach setPendingConfig, and is released; the new presenter is then built from the
	 * pending config if one exists.
	 */
	public void switchMode(final int mode, int layoutStyle) {
		if (mode == -1) {
			return;
		}
		if (menuController != null) {
			menuController.dismissAll();
		}
		ViewState.setCurrentId(mode);
		if (editMode != null) {
			if (editMode instanceof CollageEditPresenter) {
				((CollageEditPresenter) editMode).saveStateToActivity();
			}
			editMode.release();
			editMode = null;
		}
		switch (mode) {
			case 504430592:
			case 738197504: {
				if (mPending == null) {
					editMode = new CollageEditPresenter(this, toolPanel, menuController,
							bottomBar, layoutList, cellList, layoutStyle, 0);
				} else {
					editMode = new CollageEditPresenter(this, toolPanel, menuController,
							bottomBar, layoutList, cellList, mPending.layoutStyle,
							mPending.proportion);
				}

				// A layout style of 0 or less restores the pending settings into the presenter and
				// clears them, so they apply to one switch only.
				if (layoutStyle <= 0) {
					((CollageEditPresenter) editMode).restoreState(
							mPending.selectedIndex,
							mPending.proportion, mPending.layoutStyle, mPending.backgroundStyle,
							mPending.color, mPending.saveMaxResId);

					mPending = null;
				}
				break;
			}
			case 771751936:
				releaseResources();
				finish();
				break;
			default:
				break;
		}
		// The new presenter loads its content only after construction and any restore; the menu is
		// invalidated even on the finish path.
		if (editMode != null) {
			editMode.reload();
		}
		invalidateOptionsMenu();
	}

	public void onImagesLoaded() {
		if (editMode != null) {
			editMode.invalidateAsync();
		}

	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Every message, whatever its content, shows the unsupported-files toast and closes through
	 * switchMode.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d("mg.debug", "handleMessage");
			CollageUtils.showLongToast(getApplicationContext(),
					R.string.the_selected_files_are_not_supported_on_this_studio_select_other_files_and_try_again);
			switchMode(771751936, -1);
		}
	};

	/**
	 * Creates the pending config on first use and overwrites all its fields on each call; the next
	 * editor switch with a layout style of 0 or less consumes it.
	 */
	public void setPendingConfig(int selectedIndex, int proportion, int layoutStyle, int backgroundStyle,
			int color, int saveMaxResId) {
		if (mPending == null) {
			mPending = new PendingConfig();
		}
		mPending.selectedIndex = selectedIndex;
		mPending.proportion = proportion;
		mPending.layoutStyle = layoutStyle;
		mPending.backgroundStyle = backgroundStyle;
		mPending.color = color;
		mPending.saveMaxResId = saveMaxResId;
	}
}
