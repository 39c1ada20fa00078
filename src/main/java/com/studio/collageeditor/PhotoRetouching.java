/*
 * Shows the editor layout with its text panel hidden, loads an ad and at once opens the gallery in
 * multi-pick mode for 2 to 6 images. When the gallery returns, the chosen URIs and their count are
 * forwarded to MultiGridActivity under the same extra keys. The ad is then shown and this activity
 * finishes. PhotoItem is a separate holder for one photo's source and edit state.
 */
package com.studio.collageeditor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;

import com.aes.aesadsnetwork.AdsManager;
import com.multimedia.photocollage.R;
import com.studio.collageeditor.Gui.PhotoCellView;
import com.studio.collageeditor.loader.BitmapLoader;
import com.studio.collageeditor.multigrid.MultiGridActivity;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PhotoRetouching extends Activity {

    AdsManager adsManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.PhotoeditorTheme_Light);
        setContentView(R.layout.multigrid_editor);
        adsManager = new AdsManager(this, false);
        adsManager.loadAd();
        findViewById(R.id.fl_edittext_layout).setVisibility(View.GONE);

        Intent intent = new Intent(CustomGalleryActivity.ACTION_MULTIPLE_PICK);
        intent.putExtra(CustomGalleryActivity.PICK_MAX_ITEM_EXTRA, 6);
        intent.putExtra(CustomGalleryActivity.PICK_MIN_ITEM_EXTRA, 2);

        // Request code 99 is the one onActivityResult checks to recognize the gallery's answer.
        startActivityForResult(intent, 99);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setFadeTransition();
        }
    }

    /**
     * Sets a one-second fade as the window's enter transition; onCreate calls it only on Lollipop
     * and above, where this transition API exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setFadeTransition() {
        Fade fade = new Fade();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        // A cancelled pick or any other request skips the editor, but the ad is still shown and
        // the activity still finishes.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {

            int selectedCount = data.getIntExtra("selectedCount", 0);
            ArrayList<Uri> selectedItems = data.getParcelableArrayListExtra("selectedItems");

            Intent editorIntent = new Intent(PhotoRetouching.this, MultiGridActivity.class);
            editorIntent.putParcelableArrayListExtra("selectedItems", selectedItems);
            editorIntent.putExtra("selectedCount", selectedCount);
            startActivityForResult(editorIntent, 94);

        }

        adsManager.showAd();
        finish();
    }

    public static class PhotoItem {
        public boolean useUri = false;
        public Uri uri = null;
        public String path = null;
        public BitmapLoader source = null;

        public String title = null;
        public boolean isCropped = false;
        public boolean isRotated = false;

        public Bitmap thumbnail = null;
        public Bitmap bitmap = null;

        public PhotoCellView overlay = null;
        public boolean isEdited = false;
        public int rotation = -1;
        public boolean deleted = false;

        /**
         * Prefers uri when useUri is set, otherwise parses path when present, otherwise falls back
         * to uri; with useUri false and path null the result is uri, which may be null.
         */
        public Uri getUri() {
            if (useUri) return uri;
            if (path != null) return Uri.parse(path);
            return uri;
        }
    }


}
