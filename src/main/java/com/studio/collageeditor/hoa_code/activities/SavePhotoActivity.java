package com.studio.collageeditor.hoa_code.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.hoa_code.util.AppConstants;

import java.io.File;

/**
 * Shows the collage that the editor has just saved; its path comes in SAVED_PHOTO_PATH_EXTRA.
 * Back returns to the editor.
 */
public class SavePhotoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_photo_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBackToolbar();
        String path = getIntent().getStringExtra(AppConstants.SAVED_PHOTO_PATH_EXTRA);
        if (path != null) {
            ((ImageView) findViewById(R.id.iv_saved_photo)).setImageURI(Uri.fromFile(new File(path)));
        }
    }
}
