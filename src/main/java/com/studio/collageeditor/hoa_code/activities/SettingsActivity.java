package com.studio.collageeditor.hoa_code.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.util.CollageUtils;

/**
 * The settings screen. No setting is stored anywhere, so it shows the title, under the shared
 * transition name of the home screen's settings button, and the app's version.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBackToolbar();
        getSupportActionBar().setTitle(R.string.settings);
        PackageInfo info = CollageUtils.getPackageInfo(this);
        if (info != null) {
            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, info.versionName));
        }
    }
}
