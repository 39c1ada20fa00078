/*
 * Fills a gallery holder's photo and checkbox image fields by id on bind, and empties them on
 * unbind. The lookups run in the unbinder's constructor, so a missing view or wrong view type
 * fails at bind time. After unbind the target is null, and a repeated unbind throws
 * IllegalStateException.
 */
package com.studio.collageeditor.hoa_code.adapters;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.multimedia.photocollage.R;

public class GalleryAdapter$ViewHolder$$ViewBinder<T extends GalleryAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new PhotoHolderUnbinder<>(target, finder, source);
    }

    protected static class PhotoHolderUnbinder<T extends GalleryAdapter.ViewHolder> implements Unbinder {
        protected T target;

        protected PhotoHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            target.mIvPhoto = finder.findRequiredViewAsType(source, R.id.iv_photo, "field 'mIvPhoto'", ImageView.class);
            target.mCheckboxPhoto = finder.findRequiredViewAsType(source, R.id.iv_checkbox_photo, "field 'mCheckboxPhoto'", ImageView.class);
        }

        @Override
        public void unbind() {
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.mIvPhoto = null;
            this.target.mCheckboxPhoto = null;
            // Clearing target last lets the null check above catch the next call.
            this.target = null;
        }
    }
}
