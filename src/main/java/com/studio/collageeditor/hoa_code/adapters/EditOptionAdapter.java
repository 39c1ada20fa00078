/*
 * Shows edit options in a RecyclerView, one row per option with an icon background and a text
 * label, and reports taps on the icon to a single listener. The adapter keeps a reference to the
 * list it was given, not a copy, so changes to that list appear only after the caller notifies the
 * adapter. Each click handler reads the listener field when tapped, so a listener set after rows
 * are bound still receives clicks.
 */
package com.studio.collageeditor.hoa_code.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.hoa_code.media.EditOption;

import java.util.ArrayList;

public class EditOptionAdapter extends RecyclerView.Adapter<EditOptionAdapter.ViewHolder> {
    private Context context;
    private ArrayList<EditOption> options = new ArrayList<>();
    private OnOptionClickListener listener;

    public interface OnOptionClickListener {
        void onOptionClick(ViewHolder holder, int position);
    }

    public EditOptionAdapter(Context context, ArrayList<EditOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_option_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LinearLayoutCompat mIconEditOption = holder.mIconEditOption;
        TextView mTvDescribe = holder.mTvDescribe;

        EditOption option = options.get(position);

        mIconEditOption.setBackgroundResource(option.getIconRes());
        // A new click handler replaces the old one on every bind. It reports the position passed
        // to this bind, not the holder's current adapter position.
        mIconEditOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOptionClick(holder, position);
                }
            }
        });

        mTvDescribe.setText(option.getLabel());
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public EditOptionAdapter setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
        return this;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon_option)
        LinearLayoutCompat mIconEditOption;
        @BindView(R.id.tv_text_option)
        TextView mTvDescribe;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills both @BindView fields from itemView; they must be set before onBindViewHolder
            // reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
