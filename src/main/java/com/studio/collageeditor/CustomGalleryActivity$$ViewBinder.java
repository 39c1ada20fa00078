/*
 * Binds the five views that CustomGalleryActivity reads (grid, selection counter, done button,
 * empty-state image, toolbar) onto its fields by layout id, and clears them again. bind creates a
 * GalleryUnbinder, and its constructor does every lookup at once, so the fields are filled as soon
 * as bind returns. A later unbind nulls the same five fields and drops the target.
 */
package com.studio.collageeditor;

import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.multimedia.photocollage.R;

public class CustomGalleryActivity$$ViewBinder<T extends CustomGalleryActivity>
    implements ViewBinder<T>
{

    public CustomGalleryActivity$$ViewBinder()
    {
    }

    public Unbinder bind(Finder finder, T t, Object obj)
    {
        return new GalleryUnbinder<T>(t, finder, obj);
    }

    /**
     * Holds the bound activity so unbind can clear it; a null target means the bindings were
     * already cleared, so a second unbind throws.
     */
    protected static class GalleryUnbinder<T extends CustomGalleryActivity>
        implements Unbinder
    {

        protected T target;

        public void unbind()
        {
            if(target == null)
            {
                throw new IllegalStateException("Bindings already cleared.");
            } else
            {
                target.gridGallery = null;
                target.mTvNumOfSelected = null;
                target.mBtSelectDone = null;
                target.mIvNoMedia = null;
                target.mToolbar = null;
                target = null;
                return;
            }
        }

        protected GalleryUnbinder(T t, Finder finder, Object obj)
        {
            target = t;
            // Each lookup is required: the library fails the bind if the id is absent from the
            // layout or the view is not of the given class.
            t.gridGallery = finder.findRequiredViewAsType(obj, R.id.gridGallery, "field 'gridGallery'", GridView.class);
            t.mTvNumOfSelected = finder.findRequiredViewAsType(obj, R.id.tv_num_of_selected, "field 'mTvNumOfSelected'", TextView.class);
            t.mBtSelectDone = finder.findRequiredViewAsType(obj, R.id.bt_select_done, "field 'mBtSelectDone'", LinearLayoutCompat.class);
            t.mIvNoMedia = finder.findRequiredViewAsType(obj, R.id.iv_no_media, "field 'mIvNoMedia'", ImageView.class);
            t.mToolbar = finder.findRequiredViewAsType(obj, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        }
    }
}
