/*
 * Shows the device's images in a three-column grid and sends the chosen ones, as media-store
 * content URIs, to MultiGridActivity. onCreate reads the accepted pick range from the intent,
 * calls CollageUtils.requestStoragePermission and builds the grid; setupRecyclerView reloads the
 * images, makes a new adapter and picks a mode from the intent action. With "ACTION_REPLACE_PHOTO"
 * one tap sends that single image; otherwise taps toggle selection up to the maximum, and Done
 * sends the selection when its size is in range.
 */
package com.studio.collageeditor.hoa_code.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.hoa_code.adapters.GalleryAdapter;
import com.studio.collageeditor.hoa_code.media.Photo;
import com.studio.collageeditor.hoa_code.util.CollageUtils;
import com.studio.collageeditor.hoa_code.util.ResourceHelper;
import com.studio.collageeditor.hoa_code.util.ToastUtils;
import com.studio.collageeditor.hoa_code.ui.RippleView;
import com.studio.collageeditor.multigrid.MultiGridActivity;
import com.studio.collageeditor.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryActivity extends BaseActivity implements GalleryAdapter.OnPhotoClickListener {
    /**
     * Number of columns in the grid layout.
     */
    private static final int SPAN_COUNT = 3;

    @BindView(R.id.rv_gallery)
    RecyclerView mRvGallery;
    @BindView(R.id.tv_num_of_selected)
    TextView mTvNumOfSelected;
    @BindView(R.id.bt_select_done)
    RippleView mBtSelectDone;
    @BindView(R.id.iv_no_media)
    ImageView mIvNoMedia;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;


    /**
     * Extra keys for the accepted selection size; onCreate falls back to 2 and 6 when an extra is
     * absent.
     */
    public static final String PICK_MIN_ITEM_KEY = "pick-min-item";
    public static final String PICK_MAX_ITEM_KEY = "pick-max-item";

    private GalleryAdapter galleryAdapter;
    /**
     * Replaced together with the adapter on every setupRecyclerView call; replace mode indexes it
     * with adapter positions.
     */
    private ArrayList<Photo> photos;
    private RecyclerView.LayoutManager layoutManager;
    private int maxItemCount;
    private int minItemCount;
    /**
     * Intent action from the latest setup; it can be null, so every use checks for that first.
     */
    private String action = "";
    private ResourceHelper resourceStrings;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so both calls come before
        // super.onCreate, and view binding follows it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        resourceStrings = new ResourceHelper(this);
        Intent intent = getIntent();
        if (intent != null) {
            // An intent with neither extra gives a range of 2 to 6, so Done accepts 2, 3, 4, 5 or
            // 6 photos.
            minItemCount = intent.getIntExtra(PICK_MIN_ITEM_KEY, 2);
            maxItemCount = intent.getIntExtra(PICK_MAX_ITEM_KEY, 6);
        }

        initToolbar();
        CollageUtils.requestStoragePermission(this);
        // If the image query throws, loadImages still returns what it read, and an empty list
        // shows the no-media image.
        setupRecyclerView();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setupEnterTransition();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebuilds the grid whatever the grant result, so images can appear once access is given;
        // the grid gets a fresh adapter over newly loaded photos.
        setupRecyclerView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupEnterTransition() {
        Fade fade = new Fade();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle((CharSequence) null);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateEmptyView() {
        if (galleryAdapter.isEmpty()) {
            mIvNoMedia.setVisibility(View.VISIBLE);
        } else {
            mIvNoMedia.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        action = getIntent().getAction();
        AppLog.log("Action="+action);
        mRvGallery.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        mRvGallery.setLayoutManager(layoutManager);
        photos = loadImages();
        galleryAdapter = new GalleryAdapter(this, photos)
                .setOnPhotoClickListener(this);
        // With nothing selected and a maximum of 6 this reads "0/6" followed by the selected
        // string.
        mTvNumOfSelected.setText(galleryAdapter.getSelectedPhotos().size() + "/" + maxItemCount + " " + resourceStrings.getString(R.string.selected));
        // Multi-select with a visible Done button is the default; only the replace action turns
        // both off and clears the counter.
        galleryAdapter.setSelectionMode(true);
        mBtSelectDone.setVisibility(View.VISIBLE);
        // Switching on a null String throws NullPointerException, so a missing action skips the
        // switch and keeps the default mode.
        if (action != null) {
            switch (action) {
                case "ACTION_REPLACE_PHOTO":
                    Toast.makeText(this, "action replace", Toast.LENGTH_SHORT).show();
                    mToolbar.setTitle(new ResourceHelper(this).getString(R.string.select_photo));
                    mTvNumOfSelected.setText(null);
                    galleryAdapter.setSelectionMode(false);
                    mBtSelectDone.setVisibility(View.GONE);
                    break;
                case "ACTION_ADD_PHOTO":
                case "ACTION_CREATE_NEW":
                    break;
            }
        }
        mRvGallery.setAdapter(galleryAdapter);

        updateEmptyView();

        mBtSelectDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Photo> selectedPhotos = galleryAdapter.getSelectedPhotos();
                // Done accepts between minItemCount and maxItemCount photos inclusive. Any other
                // count only shows the range toast.
                if (selectedPhotos.size() >= minItemCount && selectedPhotos.size() <= maxItemCount) {
                    // Each selected photo's media id becomes a content URI, in the order
                    // getSelectedPhotos returns them.
                    ArrayList<Uri> items = new ArrayList<Uri>();
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        items.add(buildImageUri(selectedPhotos.get(i).getMediaId()));
                    }
                    Intent intent = new Intent(GalleryActivity.this, MultiGridActivity.class);
                    intent.putParcelableArrayListExtra("selectedItems", items);
                    intent.putExtra("selectedCount", selectedPhotos.size());
                    // The same intent is set as the result and started as a new activity; this
                    // activity is not finished, so back returns to the grid.
                    setResult(Activity.RESULT_OK, intent);
                    startActivity(intent);
                } else {
                    // For a range of 2 to 6 this reads the select_from string, "2 ~ 6", then the
                    // items string.
                    ToastUtils.showToast(GalleryActivity.this, resourceStrings.getString(R.string.select_from) + " " + minItemCount + " ~ " + maxItemCount + " " + resourceStrings.getString(R.string.items));
                }

            }
        });
    }

    /**
     * Appends the id as a path segment, e.g. id 42 gives the external images content URI followed
     * by "/42".
     */
    private Uri buildImageUri(int mediaId) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(mediaId)).build();
    }

    /**
     * Queries file path and id for every external image, sorted by ascending id, and wraps each
     * row in an unselected Photo; a null cursor or no rows gives an empty list, and an exception
     * keeps the rows read so far.
     */
    private ArrayList<Photo> loadImages() {
        ArrayList<Photo> listImage = new ArrayList<Photo>();
        try {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            // managedQuery hands the cursor to the activity to manage, which is why it is not
            // closed here.
            Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cursor.getString(dataColumn);
                    listImage.add(new Photo(mediaId, path, false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reversing puts the highest id first, e.g. ids 3, 7, 9 become 9, 7, 3.
        Collections.reverse(listImage);
        return listImage;
    }

    /**
     * Handles a grid tap in one of three ways: replace mode sends the tapped image alone, a tap
     * that would pass the maximum shows the range toast, and any other tap toggles the photo and
     * refreshes the counter.
     */
    @Override
    public void onPhotoClick(GalleryAdapter.ViewHolder holder, int position) {
        AppLog.log("Action at onclick="+action);
        if (action != null && action.equalsIgnoreCase("ACTION_REPLACE_PHOTO")) {
            // Takes the photo at the tapped position from the list the adapter shows.
            Photo item = photos.get(position);
            AppLog.log("item=" + item.getMediaId() + "_" + item.getPath());
            ArrayList<Uri> items = new ArrayList<>();
            items.add(buildImageUri(item.getMediaId()));
            Intent intent = new Intent(this, MultiGridActivity.class);
            intent.putParcelableArrayListExtra("selectedItems", items);
            intent.putExtra("selectedCount", 1);
            setResult(Activity.RESULT_OK, intent);
            startActivity(intent);

        } else if (galleryAdapter.getSelectedPhotos().size() >= maxItemCount && !galleryAdapter.isPhotoSelected(position)) {
            // Reached only when the maximum is already selected and the tapped photo is not among
            // them, e.g. 6 of 6 chosen and a seventh tapped; selected photos can still be tapped
            // to deselect them.
            ToastUtils.showToast(GalleryActivity.this, resourceStrings.getString(R.string.select_from) + " " + minItemCount + " ~ " + maxItemCount + " " + resourceStrings.getString(R.string.items));
        } else {
            galleryAdapter.togglePhotoSelection(holder, position);
            // The counter is refreshed after every toggle, using the same "n/max" format as the
            // initial text.
            mTvNumOfSelected.setText(galleryAdapter.getSelectedPhotos().size() + "/" + maxItemCount + " " + resourceStrings.getString(R.string.selected));
        }
    }

}
