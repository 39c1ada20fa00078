/*
 * Shows the given text as a short-duration toast in the given context.
 */
package com.studio.collageeditor.hoa_code.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String str){
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
