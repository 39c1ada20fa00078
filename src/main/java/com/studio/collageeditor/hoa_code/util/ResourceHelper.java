package com.studio.collageeditor.hoa_code.util;

import android.content.Context;

/**
 * Keeps the given context; resources are looked up on every call.
 */
public class ResourceHelper {
    private Context context;

    public ResourceHelper(Context _context) {
        context = _context;
    }

    public String getString2(int id) {
        return context.getResources().getString(id);
    }

    public int getColor2(int id) {
        return context.getResources().getColor(id);
    }
}
