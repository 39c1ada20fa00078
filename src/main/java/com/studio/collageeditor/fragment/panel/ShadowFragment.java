/*
 * Shadow and size panel: a grid of eight preset shadow colors above three seekbars for shadow
 * size, text size and padding. The shadow color and size are kept in fields, so a change to either
 * resends both through onColorClick to the listener's onShadowChanged. Text size and padding go
 * straight to the listener on each user drag. The host's current text size and padding arrive as
 * arguments and set the starting positions of those two seekbars.
 */
package com.studio.collageeditor.fragment.panel;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.adapter.recycler.CircleColorAdapter;
import com.studio.collageeditor.util.CollageUtils;

import java.util.ArrayList;

public class ShadowFragment extends BaseStyleFragment implements CircleColorAdapter.OnCircleColorClickListener {
    public static final int SPAN_COUNT = 6;
    private RecyclerView shadowRecycler;
    private RecyclerView.Adapter shadowAdapter;
    private RecyclerView.LayoutManager colorLayoutManager;
    /**
     * Last tapped swatch; it stays -1 until one is tapped, so moving the size seekbar first sends
     * -1 as the color.
     */
    private int selectedColor = -1;
    /**
     * Seekbar progress last set by the user; a swatch tapped before any drag sends size 0, which
     * the host turns into no shadow.
     */
    private int shadowSize = 0;
    private float textSize;
    private int textPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shadow_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new CollageUtils().hideKeyboard(getActivity());

        // Must run before setupViews, which positions the text size and padding seekbars from
        // these fields; with no bundle, both stay 0.
        readArguments();
        setupViews(view);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            textSize = bundle.getFloat("KEY_CURRENT_SIZE_TEXT");
            textPadding = bundle.getInt("KEY_CURRENT_PADDING_TEXT");
        }
    }

    private void setupViews(View view) {
        shadowRecycler = (RecyclerView) view.findViewById(R.id.rv_colors_shadow);
        shadowRecycler.setHasFixedSize(true);

        colorLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        shadowRecycler.setLayoutManager(colorLayoutManager);

        shadowAdapter = new CircleColorAdapter(getActivity(), getShadowColors()).setOnCircleColorClickListener(this);

        shadowRecycler.setAdapter(shadowAdapter);

        SeekBar shadowSizeSeekbar = (SeekBar) view.findViewById(R.id.seekbar_size_shadow);
        shadowSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so the setProgress calls made during setup do not
                // send changes back to the host.
                if (fromUser) {
                    seekBar.setProgress(progress);
                    shadowSize = progress;
                    // Goes through the color-click path so the new size is sent together with the
                    // last chosen color.
                    onColorClick(selectedColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar textSizeSeekbar = (SeekBar) view.findViewById(R.id.seekbar_size_text);
        // The pixel size is truncated to an int (42.5 becomes 42), and the seekbar clamps it to
        // its own range.
        textSizeSeekbar.setProgress((int) textSize);
        textSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekBar.setProgress(progress);
                    if (listener != null) {
                        listener.onTextSizeChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar textPaddingSeekbar = (SeekBar) view.findViewById(R.id.seekbar_text_padding);
        textPaddingSeekbar.setProgress(textPadding);
        textPaddingSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekBar.setProgress(progress);
                    if (listener != null) {
                        listener.onPaddingChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The same eight presets as ColorFragment, read from color resources; six per row gives rows
     * of six and two.
     */
    private ArrayList<Integer> getShadowColors() {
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
        // Stored before notifying, so later size drags reuse this color.
        selectedColor = color;
        if (listener != null) {
            listener.onShadowChanged(color, shadowSize);
        }
    }
}
