package com.studio.collageeditor.hoa_code.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the layout named by getLayoutId as the content in onCreate, so subclasses can look up or
 * bind their views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
