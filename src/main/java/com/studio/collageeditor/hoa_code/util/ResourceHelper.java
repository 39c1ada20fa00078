/*
 * Holds one Context and looks up strings and colors by resource id through it, so callers need not
 * pass a Context each time.
 */
package com.studio.collageeditor.hoa_code.util;

import android.content.Context;

public class ResourceHelper {
    private Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public String getString(int id) {
        return context.getResources().getString(id);
    }

    public int getColor(int id) {
        return context.getResources().getColor(id);
    }
}
