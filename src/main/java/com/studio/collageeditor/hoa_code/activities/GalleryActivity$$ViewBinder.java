/*
 * Fills GalleryActivity's five view fields by resource id and clears them again through
 * ButterKnife's ViewBinder and Unbinder interfaces. bind only creates the unbinder, whose
 * constructor does every lookup against the source; unbind nulls the same fields and then its own
 * target reference.
 */
package com.studio.collageeditor.hoa_code.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.hoa_code.ui.RippleView;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ViewBinder<T>  {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new GalleryActivityUnbinder<T>(target, finder, source);
  }

  protected static class GalleryActivityUnbinder<T extends GalleryActivity> implements Unbinder {
    protected T target;

    protected GalleryActivityUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required: a missing view or a view of another type makes the bind fail with
      // an error naming the quoted field.
      target.mRvGallery = finder.findRequiredViewAsType(source, R.id.rv_gallery, "field 'mRvGallery'", RecyclerView.class);
      target.mTvNumOfSelected = finder.findRequiredViewAsType(source, R.id.tv_num_of_selected, "field 'mTvNumOfSelected'", TextView.class);
      target.mBtSelectDone = finder.findRequiredViewAsType(source, R.id.bt_select_done, "field 'mBtSelectDone'", RippleView.class);
      target.mIvNoMedia = finder.findRequiredViewAsType(source, R.id.iv_no_media, "field 'mIvNoMedia'", ImageView.class);
      target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // The target reference doubles as the bound flag, so a second unbind throws instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mRvGallery = null;
      target.mTvNumOfSelected = null;
      target.mBtSelectDone = null;
      target.mIvNoMedia = null;
      target.mToolbar = null;

      this.target = null;
    }
  }
}
