/*
 * Base class for the style panels: it holds one StyleListener, and each panel pushes its font,
 * color, shadow, padding and size changes through it to the host.
 */
package com.studio.collageeditor.fragment.panel;

import android.support.v4.app.Fragment;

public class BaseStyleFragment extends Fragment {
    protected StyleListener listener = null;

    /**
     * Returns this, so a panel can be created, wired and passed on in one expression.
     */
    public BaseStyleFragment setListener(StyleListener listener) {
        this.listener = listener;
        return this;
    }

    public interface StyleListener {
        void onFontChanged(String fontName);

        void onTextColorChanged(int color);

        void onTintChanged(int color);

        void onShadowChanged(int color, int size);

        void onBackgroundChanged(int backgroundId);

        void onPaddingChanged(int padding);

        void onTextSizeChanged(int size);
    }
}
