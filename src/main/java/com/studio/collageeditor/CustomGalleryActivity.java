/*
 * Lets the user pick device images listed from the media store, either with a single tap
 * (ACTION_PICK) or several at once with a done button (ACTION_MULTIPLE_PICK). The chosen images go
 * back to the caller as content URIs under "selectedItems", with their number under
 * "selectedCount". onCreate reads the action and the min/max extras, binds views, asks for storage
 * permission and calls setupGallery, which picks the click listener for the mode and loads images
 * into the shared GalleryAdapter. The adapter holds both the item list and each item's selected
 * flag, so every listener reads selection state from it.
 */
package com.studio.collageeditor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.hoa_code.util.CollageUtils;
import com.studio.collageeditor.hoa_code.util.ResourceHelper;
import com.studio.collageeditor.hoa_code.util.ToastUtils;
import com.studio.collageeditor.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;

public class CustomGalleryActivity extends AppCompatActivity {
    /**
     * The intent action is matched against these case-insensitively; an action that matches
     * neither leaves the grid without an item click listener.
     */
    public static final String ACTION_PICK = "ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "ACTION_MULTIPLE_PICK";
    /**
     * Inclusive bounds on the multi-pick count; when absent, onCreate uses 2 and 6.
     */
    public static final String PICK_MIN_ITEM_EXTRA = "pick-min-item";
    public static final String PICK_MAX_ITEM_EXTRA = "pick-max-item";
    @BindView(R.id.gridGallery)
    GridView gridGallery;

    private GalleryAdapter adapter;
    private Handler uiHandler;

    @BindView(R.id.tv_num_of_selected)
    TextView mTvNumOfSelected;
    @BindView(R.id.bt_select_done)
    LinearLayoutCompat mBtSelectDone;
    @BindView(R.id.iv_no_media)
    ImageView mIvNoMedia;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private String action;
    private int minItems;
    private int maxItems;
    private ResourceHelper strings;


    /**
     * Finishes only when the selected count lies within minItems..maxItems inclusive; with the
     * defaults 2 and 6, selecting 1 or 7 items shows a toast and keeps the screen open.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<GalleryItem> selectedItems = adapter.getSelectedItems();
            if (selectedItems.size() >= minItems && selectedItems.size() <= maxItems) {
                ArrayList<Uri> retItems = new ArrayList<>();
                // URIs follow adapter order, which is newest first because queryImages reverses
                // the list.
                for (int i = 0; i < selectedItems.size(); i++) {
                    retItems.add(buildImageUri(selectedItems.get(i).id));
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", retItems);
                intent.putExtra("selectedCount", selectedItems.size());
                setResult(RESULT_OK, intent);
                AppLog.log("CustomGalleryActivity");
                finish();
            } else {
                Toast.makeText(CustomGalleryActivity.this, "Select from " + minItems + " ~ " + maxItems + " items", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private AdapterView.OnItemClickListener singleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Single pick returns at once with a one-element list, so the result has the same
            // shape as a multi pick.
            GalleryItem item = adapter.getGalleryItem(position);
            ArrayList<Uri> retItems = new ArrayList<Uri>();
            retItems.add(buildImageUri(item.id));

            Intent selectedIntent = new Intent();
            selectedIntent.putParcelableArrayListExtra("selectedItems", retItems);
            selectedIntent.putExtra("selectedCount", 1);
            setResult(RESULT_OK, selectedIntent);
            finish();
        }
    };

    private AdapterView.OnItemClickListener multiClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Adding stops once maxItems are selected. Tapping an already selected item still
            // goes through so it can be deselected.
            if (adapter.getSelectedItems().size() >= maxItems && !adapter.isSelected(position)) {
                ToastUtils.showToast(CustomGalleryActivity.this,
                        strings.getString(R.string.select_from) + " " + minItems + " ~ " + maxItems + " " + strings.getString(R.string.items));
            } else {

                adapter.toggleSelection(v, position);
                // With 3 of a default maximum of 6 selected, the counter reads "3/6" followed by
                // the localized selected word.
                mTvNumOfSelected.setText(adapter.getSelectedItems().size() + "/" + maxItems + " " + strings.getString(R.string.selected));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here if you need full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        action = getIntent().getAction();

        // With no action the activity closes before any layout is set, so the views and adapter
        // are never created; the return keeps the rest of onCreate from touching them.
        if (action == null) {
            finish();
            return;
        }
        minItems = getIntent().getIntExtra(PICK_MIN_ITEM_EXTRA, 2);
        maxItems = getIntent().getIntExtra(PICK_MAX_ITEM_EXTRA, 6);

        setContentView(R.layout.activity_gallery_layout);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle((CharSequence) null);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        strings = new ResourceHelper(this);
        // The permission answer arrives in onRequestPermissionsResult, which reloads the list;
        // setupGallery still loads once without waiting for it.
        CollageUtils.requestStoragePermission(this);
        setupGallery();
    }

    /**
     * Reloads regardless of request code or whether access was granted; if the query throws,
     * queryImages returns what it collected so far, and with nothing collected updateEmptyView
     * shows the no-media image.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        adapter.setItems(queryImages());
        updateEmptyView();
    }

    private void setupGallery() {
        // Created on the main thread, so this handler posts to the main looper.
        uiHandler = new Handler();

        // Set up the gallery grid view.
        gridGallery.setFastScrollEnabled(true);
        adapter = new GalleryAdapter(getApplicationContext());

        if (action.equalsIgnoreCase(ACTION_MULTIPLE_PICK)) {
            // Multiple pick
            mTvNumOfSelected.setText(adapter.getSelectedItems().size() + "/" + maxItems + " " + strings.getString(R.string.selected));
            mBtSelectDone.setVisibility(View.VISIBLE);

            gridGallery.setOnItemClickListener(multiClickListener);
            // Must be set before the adapter builds rows, because GalleryAdapter applies it to the
            // selection mark only when a row view is first inflated.
            adapter.setShowSelection(true);
        } else if (action.equalsIgnoreCase(ACTION_PICK)) {
            // Single pick
            getSupportActionBar().setTitle(strings.getString(R.string.select_photo));
            mTvNumOfSelected.setText(null);
            mBtSelectDone.setVisibility(View.GONE);

            gridGallery.setOnItemClickListener(singleClickListener);
            adapter.setShowSelection(false);
        }
        gridGallery.setAdapter(adapter);

        // For done action in multiple mode
        mBtSelectDone.setOnClickListener(doneClickListener);

        // The worker thread only posts the load to uiHandler, so queryImages and the adapter
        // update both run on the main thread, where touching the adapter and views is allowed.
        new Thread() {
            @Override
            public void run() {
                // prepare gives this thread a looper, without which Looper.myLooper() below would
                // return null.
                Looper.prepare();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(queryImages());
                        updateEmptyView();
                    }
                });
                // Nothing is posted to this thread's own loop, so it ends at once and the thread
                // with it.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * adapter.isEmpty() is true when getCount() returns 0, so the image shows exactly when no
     * photos were loaded.
     */
    private void updateEmptyView() {
        if (adapter.isEmpty()) {
            mIvNoMedia.setVisibility(View.VISIBLE);
        } else {
            mIvNoMedia.setVisibility(View.GONE);
        }
    }

    private ArrayList<GalleryItem> queryImages() {
        ArrayList<GalleryItem> galleryItems = new ArrayList<>();
        try {
            String[] projection = new String[]{
                    Media.DATA, Media._ID};
            // Rows come sorted by _ID ascending; managedQuery leaves the cursor's lifecycle to the
            // activity.
            Cursor cursor = managedQuery(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media._ID);

            // A null or empty cursor yields an empty list, and an exception mid-loop keeps the
            // items already added.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GalleryItem item = new GalleryItem();
                    int dataColumn = cursor.getColumnIndex(Media.DATA);
                    int idColumn = cursor.getColumnIndex(Media._ID);
                    item.path = cursor.getString(dataColumn);
                    item.id = cursor.getInt(idColumn);
                    galleryItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // show newest photo at beginning of the list
        Collections.reverse(galleryItems);
        // For example, IDs 5, 9 and 12 from the query come back as 12, 9, 5.
        return galleryItems;
    }

    /**
     * For id 42 this yields the external images content URI with "/42" appended, the form callers
     * receive in "selectedItems".
     */
    private Uri buildImageUri(int id) {
        return Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).build();
    }
}
