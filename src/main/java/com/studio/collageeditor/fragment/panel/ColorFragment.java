/*
 * Color panel with two grids built from the same eight preset colors. A tap in the upper grid sets
 * the text color, and a selection in the lower grid tints the text background. Both go through the
 * StyleListener and are dropped while no listener is set. The keyboard is hidden once the panel's
 * view exists.
 */
package com.studio.collageeditor.fragment.panel;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.adapter.recycler.CircleColorAdapter;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

public class ColorFragment extends BaseStyleFragment implements CircleColorAdapter.OnCircleColorSelectListener, CircleColorAdapter.OnCircleColorClickListener {

    /**
     * Six swatches per row, so the eight presets fill one full row and two cells of the next.
     */
    public static final int SPAN_COUNT = 6;
    private RecyclerView colorsRecycler;
    private RecyclerView.Adapter colorAdapter;
    private RecyclerView.LayoutManager colorLayoutManager;

    private RecyclerView backgroundRecycler;
    private RecyclerView.Adapter backgroundAdapter;
    private RecyclerView.LayoutManager backgroundLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new CollageUtils().hideKeyboard(getActivity());

        setupRecyclers(view);
    }

    private void setupRecyclers(View view) {
        // text color
        colorsRecycler = (RecyclerView) view.findViewById(R.id.rv_colors);
        backgroundRecycler = (RecyclerView) view.findViewById(R.id.rv_colors_background);

        colorsRecycler.setHasFixedSize(true);
        backgroundRecycler.setHasFixedSize(true);

        colorLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        backgroundLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);

        colorsRecycler.setLayoutManager(colorLayoutManager);
        backgroundRecycler.setLayoutManager(backgroundLayoutManager);

        // Each adapter gets its own list and its own kind of listener: the upper grid reports
        // through onColorClick, the lower through onColorSelected.
        colorAdapter = new CircleColorAdapter(getActivity(), getPresetColors()).setOnCircleColorClickListener(this);
        backgroundAdapter = new CircleColorAdapter(getActivity(), getPresetColors()).setOnCircleColorSelectListener(this);

        colorsRecycler.setAdapter(colorAdapter);
        backgroundRecycler.setAdapter(backgroundAdapter);
    }

    /**
     * Colors are resolved from resources on each call, so the fragment must be attached when this
     * runs.
     */
    private ArrayList<Integer> getPresetColors() {
        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(getResources().getColor(R.color.blue_021363));
        colors.add(getResources().getColor(R.color.black_555555));
        colors.add(getResources().getColor(R.color.colorAccent));
        colors.add(getResources().getColor(R.color.ripple));
        colors.add(getResources().getColor(R.color.red_e73a3d));
        colors.add(getResources().getColor(R.color.pink));
        colors.add(getResources().getColor(R.color.pink_pressed));
        colors.add(getResources().getColor(R.color.blue_semi_transparent_pressed));

        return colors;
    }

    @Override
    public void onColorClick(int color) {
        if (listener != null) {
            listener.onTextColorChanged(color);
        }
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onTintChanged(color);
        }
    }
}
