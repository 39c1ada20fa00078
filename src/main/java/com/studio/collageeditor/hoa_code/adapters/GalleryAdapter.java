/*
 * Loads photos from file paths into rows through Glide and, in selection mode, shows a checkbox
 * for each photo. Selection state lives in the Photo objects themselves. Taps on a photo go to one
 * listener, which can call togglePhotoSelection to flip the flag and update the checkbox without a
 * rebind. getSelectedPhotos scans the whole list, and setPhotos swaps the contents and refreshes
 * the view. selectionMode is read only while binding, so after changing it the caller must refresh
 * rows before checkboxes appear or hide.
 */
package com.studio.collageeditor.hoa_code.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.multimedia.photocollage.R;
import com.studio.collageeditor.hoa_code.media.Photo;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Photo> photos = new ArrayList<>();
    private OnPhotoClickListener listener;
    private boolean selectionMode;

    public interface OnPhotoClickListener {
        void onPhotoClick(ViewHolder holder, int position);
    }

    public GalleryAdapter(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * Does not notify the adapter; only rows bound after this call use the new value.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ImageView mIvPhoto = holder.mIvPhoto;
        ImageView mCheckboxPhoto = holder.mCheckboxPhoto;
        Photo photo = photos.get(position);

        // The path is prefixed to form a file URI for Glide, and the no_media drawable shows while
        // the image loads.
        Glide.with(context).load("file://" + photo.getPath()).placeholder(R.drawable.no_media).into(mIvPhoto);
        if (selectionMode) {
            mCheckboxPhoto.setVisibility(View.VISIBLE);
            mCheckboxPhoto.setSelected(photo.isSelected());
        } else {
            // GONE rather than INVISIBLE, so the checkbox takes no space in the row.
            mCheckboxPhoto.setVisibility(View.GONE);
        }

        mIvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPhotoClick(holder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public GalleryAdapter setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Flips the stored flag and copies it onto the checkbox directly, so the row updates without
     * notifying the adapter. For example, a selected photo at position 2 becomes unselected and
     * its checkbox loses its selected state.
     */
    public void togglePhotoSelection(ViewHolder holder, int position) {
        if (photos.get(position).isSelected()) {
            photos.get(position).setSelected(false);
        } else {
            photos.get(position).setSelected(true);
        }
        holder.mCheckboxPhoto.setSelected(photos.get(position).isSelected());
    }

    public boolean isPhotoSelected(int position) {
        return photos.get(position).isSelected();
    }

    public ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> selectedPhotos = new ArrayList<>();
        // Keeps list order; the result is empty when no photo is selected.
        for (int i = 0; i < photos.size(); i++) {
            Photo photo = photos.get(i);
            if (photo.isSelected()) {
                selectedPhotos.add(photo);
            }
        }
        return selectedPhotos;
    }

    /**
     * Replaces the contents in place, so the list given to the constructor changes too; that
     * list itself may be passed back after editing. Any exception is printed, and the view is
     * refreshed anyway.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        try {
            // Skips the copy when the same instance is passed back, since clear would empty it
            // before addAll could read from it.
            if (this.photos != photos) {
                this.photos.clear();
                this.photos.addAll(photos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return photos.size() == 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_photo)
        ImageView mIvPhoto;
        @BindView(R.id.iv_checkbox_photo)
        ImageView mCheckboxPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
