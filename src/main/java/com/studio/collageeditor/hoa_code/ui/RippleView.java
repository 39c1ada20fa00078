package com.studio.collageeditor.hoa_code.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

/**
 * The gallery's done button, inflated from XML; its ripple comes from the layout's background.
 */
public class RippleView extends LinearLayoutCompat {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
