/*
 * Font panel: a vertical list of 18 preview images, each paired with the path of a font file under
 * the app's assets. Choosing an entry passes that path through the StyleListener, and the host
 * loads it with Typeface.createFromAsset and applies it to the text. The keyboard is hidden once
 * the view exists.
 */
package com.studio.collageeditor.fragment.panel;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.adapter.recycler.FontAdapter;
import com.studio.collageeditor.adapter.recycler.IndexedLabel;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

public class FontFragment extends BaseStyleFragment implements FontAdapter.OnFontSelectListener {
    private RecyclerView fontsRecycler;
    private RecyclerView.Adapter fontAdapter;
    private RecyclerView.LayoutManager fontLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font_edittext_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new CollageUtils().hideKeyboard(getActivity());

        setupFonts(view);
    }

    private void setupFonts(View view) {
        fontsRecycler = (RecyclerView) view.findViewById(R.id.rv_fonts);
        // The list is built once in getFonts and not changed afterwards in this class, so the
        // recycler's size can be treated as fixed.
        fontsRecycler.setHasFixedSize(true);

        fontLayoutManager = new LinearLayoutManager(getActivity());
        fontsRecycler.setLayoutManager(fontLayoutManager);
        fontAdapter = new FontAdapter(getFonts()).setOnFontSelectListener(this);
        fontsRecycler.setAdapter(fontAdapter);
    }

    /**
     * Each IndexedLabel pairs a preview drawable with an assets-relative path. The path must match
     * the file in assets exactly, including its .ttf or .otf extension, or the host's
     * createFromAsset call fails for that entry.
     */
    private ArrayList<IndexedLabel> getFonts() {
        ArrayList<IndexedLabel> fonts = new ArrayList<>();

        fonts.add(new IndexedLabel(R.drawable.ic_font_cafe_rojo, "fonts/caferojo.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_champagne_and_limousines, "fonts/champagnelimousines.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_claudia_jean, "fonts/claudiajean.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_digs_my_heart, "fonts/digsmyhart.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_doris_day, "fonts/dorisday.otf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_duality, "fonts/duality.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_fairfax_station, "fonts/fairfax.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_honey_script, "fonts/honeyscriptlight.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_lauren_script, "fonts/laurenscript.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_lobster, "fonts/lobster.otf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_missed_your_exit, "fonts/missedexit.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_bambi, "fonts/bambi.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_my_own_topher, "fonts/myowntopher.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_oh_photo_shoot, "fonts/photoshoot.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_pharmacy, "fonts/pharmacy.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_romance_fatal_serif, "fonts/romancefatalserif.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_singer_mears, "fonts/singermears.ttf"));
        fonts.add(new IndexedLabel(R.drawable.ic_font_vaguely_repulsive, "fonts/vaguelyrepulsive.ttf"));

        return fonts;
    }

    @Override
    public void onFontSelected(String fontName) {
        // change font
        listener.onFontChanged(fontName);
    }
}
