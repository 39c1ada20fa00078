/*
 * Binds the icon container and label views of an edit-option row into a holder's fields, and
 * clears them later. bind returns an unbinder whose constructor looks up each view by id, failing
 * if a view is missing or has the wrong type. unbind nulls both fields and then its own target
 * reference, so a second unbind call throws.
 */
package com.studio.collageeditor.hoa_code.adapters;

import android.support.v7.widget.LinearLayoutCompat;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.multimedia.photocollage.R;

public class EditOptionAdapter$ViewHolder$$ViewBinder<T extends EditOptionAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new OptionHolderUnbinder<>(target, finder, source);
    }

    protected static class OptionHolderUnbinder<T extends EditOptionAdapter.ViewHolder> implements Unbinder {
        protected T target;

        protected OptionHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            target.mIconEditOption = finder.findRequiredViewAsType(source, R.id.iv_icon_option, "field 'mIconEditOption'", LinearLayoutCompat.class);
            target.mTvDescribe = finder.findRequiredViewAsType(source, R.id.tv_text_option, "field 'mTvDescribe'", TextView.class);
        }

        @Override
        public void unbind() {
            // The target field also records whether unbind has run: only the constructor sets it,
            // and unbind nulls it as its last step.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.mIconEditOption = null;
            this.target.mTvDescribe = null;
            this.target = null;
        }
    }
}
