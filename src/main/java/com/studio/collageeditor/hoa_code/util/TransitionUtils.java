/*
 * Builds the view and transition-name pairs for a shared-element activity transition: the window's
 * navigation-bar background and, when keepStatusBar is true, the status-bar background, each only
 * if the decor view has it, followed by any pairs the caller passes.
 */
package com.studio.collageeditor.hoa_code.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionUtils {

    public static Pair<View, String>[] getTransitionPairs(@NonNull Activity activity, boolean keepStatusBar, @Nullable Pair
            ...additionalPairs) {
        final View decor = activity.getWindow().getDecorView();
        final View statusBar = keepStatusBar ? decor.findViewById(android.R.id.statusBarBackground) : null;
        final View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        List<Pair> pairs = new ArrayList<>(3);
        addViewIfNotNull(statusBar, pairs);
        addViewIfNotNull(navBar, pairs);
        // A call with a single null argument arrives as a one-element array holding null; that
        // case adds nothing.
        if (additionalPairs != null && !(additionalPairs.length == 1 && additionalPairs[0] == null))
            pairs.addAll(Arrays.asList(additionalPairs));
        return pairs.toArray(new Pair[pairs.size()]);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void addViewIfNotNull(View v, List<Pair> pairs) {
        if (v == null) return;
        // getTransitionName exists only from Lollipop on; the TargetApi annotation only quiets
        // lint and adds no version check.
        pairs.add(new Pair<View, String>(v, v.getTransitionName()));
    }


}
