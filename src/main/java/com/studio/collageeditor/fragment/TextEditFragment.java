/*
 * Hosts a text editor screen: an EditText the user types into, plus a tabbed pager of three style
 * panels (font, color, shadow and size). Each panel reports changes through the StyleListener
 * methods, and this fragment applies them straight onto the EditText. The shadow panel is seeded
 * with the EditText's current text size and padding, so the EditText must be looked up before the
 * pager is built. Picking the save-text menu item hands the styled EditText to the
 * OnTextEditListener given to setCallback, then pops this fragment off the back stack.
 */
package com.studio.collageeditor.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.fragment.panel.BaseStyleFragment;
import com.studio.collageeditor.fragment.panel.ColorFragment;
import com.studio.collageeditor.fragment.panel.FontFragment;
import com.studio.collageeditor.fragment.panel.ShadowFragment;
import com.studio.collageeditor.multigrid.render.CollageEditPresenter;
import com.studio.collageeditor.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class TextEditFragment extends Fragment implements BaseStyleFragment.StyleListener {

    protected EditText editText;
    private OnTextEditListener callback = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OnTabContentListener listener;
    private Context context;
    private AssetManager assets;
    /**
     * Background drawable id passed in by the caller; -1 means none was given, and only the
     * argument bundle changes it. A bundle that lacks the key gives 0 from getInt, which still
     * passes the -1 check.
     */
    private int textureId = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_edittext_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the toolbar items
        // would not be swapped.
        setHasOptionsMenu(true);
        context = getActivity();
        assets = context.getAssets();

        if (getArguments() != null) {
            textureId = getArguments().getInt("KEY_ID_TEXTURE_TEXT");
        }
        editText = (EditText) view.findViewById(R.id.ed_effect);
        if (textureId != -1) {
            editText.setBackgroundResource(textureId);
        }
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_container_edittext);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting runs the focus and keyboard request after the click has been handled, so
                // the EditText already holds focus when showSoftInput asks for the keyboard.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocusFromTouch();
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                });

            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per adapter page, so the icons can only be set after
        // it.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each lookup is null-checked because the host's menu may not contain every item; on this
        // screen only the save-text action stays visible.
        if (menu != null) {
            if (menu.findItem(R.id.menu_save) != null) {
                menu.findItem(R.id.menu_save).setVisible(false);
            }
            if (menu.findItem(R.id.menu_settings) != null) {
                menu.findItem(R.id.menu_settings).setVisible(false);
            }
            if (menu.findItem(R.id.menu_save_text) != null) {
                menu.findItem(R.id.menu_save_text).setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Acts only when a callback is set. The callback gets the EditText first, while this
            // view is still alive; then the fragment is popped and the presenter's return-to-home
            // flag is set.
            case R.id.menu_save_text:
                if (callback != null) {
                    AppLog.log("menu_save_text");
                    callback.onTextEdit(editText);
                    getActivity().getSupportFragmentManager().popBackStack();
                    CollageEditPresenter.setReturnToHome(true);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupTabIcons() {
        int[] tabIcons = {
                R.drawable.ic_text_font_white_24px,
                R.drawable.ic_text_color_fill_white_24px,
                R.drawable.ic_text_shadow_white_24px
        };

        // The count of three matches the three pages added in setupViewPager, and getTabAt returns
        // null for a missing tab, so adding or removing a page means changing both places.
        for (int i = 0; i < 3; i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addPage(new FontFragment().setListener(this), "ONE");
        pagerAdapter.addPage(new ColorFragment().setListener(this), "TWO");
        ShadowFragment shadowFragment = new ShadowFragment();
        Bundle bundle = new Bundle();
        // getTextSize is in pixels; the top padding stands in for all four sides, matching
        // onPaddingChanged, which sets them alike.
        bundle.putFloat("KEY_CURRENT_SIZE_TEXT", editText.getTextSize());
        bundle.putInt("KEY_CURRENT_PADDING_TEXT", editText.getPaddingTop());
        shadowFragment.setArguments(bundle);
        pagerAdapter.addPage(shadowFragment.setListener(this), "THREE");

        viewPager.setAdapter(pagerAdapter);
    }

    public TextEditFragment setCallback(OnTextEditListener callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onFontChanged(String fontPath) {
        // fontPath is an assets-relative path such as fonts/lobster.otf, coming from FontFragment;
        // a null result leaves the current typeface.
        Typeface tf = Typeface.createFromAsset(assets, fontPath);
        if (tf != null) {
            editText.setTypeface(tf);
        }
    }

    @Override
    public void onTextColorChanged(int selectedColor) {
        editText.setTextColor(selectedColor);
    }

    @Override
    public void onTintChanged(int selectedColor) {
        // Tints the existing background drawable in place with SRC_ATOP, so only its opaque pixels
        // take the color; the EditText must already have a background.
        editText.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onShadowChanged(int color, int size) {
        // One size value scales every shadow parameter: size 50 gives radius 0.5 and an offset of
        // 2 px right and down, while size 0 gives radius 0, which removes the shadow.
        editText.setShadowLayer(1.0f * size / 100, 4.0f * size / 100, 4.0f * size / 100, color);
    }

    @Override
    public void onBackgroundChanged(int backgroundId) {
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        editText.setBackgroundResource(backgroundId);
        // Whenever a background is applied, the margins are fixed at 100 px on every side.
        rp.setMargins(100, 100, 100, 100);
        editText.setLayoutParams(rp);
    }

    @Override
    public void onPaddingChanged(int padding) {
        editText.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onTextSizeChanged(int size) {
        editText.setTextSize(size);
    }

    public void setListener(OnTabContentListener listener) {
        this.listener = listener;
    }

    public interface OnTextEditListener {
        void onTextEdit(EditText editText);
    }

    public interface OnTabContentListener {
        void onTabContentReady(View tabContentView, String tag);
    }

    /**
     * Keeps its pages in insertion order, and getItem returns the prebuilt instance for each
     * position instead of creating one. getPageTitle returns null, so the tabs show only the icons
     * from setupTabIcons.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

}
