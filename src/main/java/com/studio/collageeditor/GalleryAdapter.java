/*
 * Supplies the gallery grid with thumbnail rows for a list of GalleryItem objects and keeps the
 * selection on the items themselves through their selected flag. setItems replaces the whole list,
 * and getView inflates or reuses a row and loads its thumbnail from the item's file path with
 * Glide. toggleSelection flips one item's flag and updates that row's mark in place. Queries such
 * as getSelectedItems scan the list each time, so their results follow list order.
 */
package com.studio.collageeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.multimedia.photocollage.R;

import java.util.ArrayList;

class GalleryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

    private LayoutInflater inflater;

    private boolean showSelection;

    GalleryAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getGalleryItem(position);
    }

    public GalleryItem getGalleryItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay tied to an item across setItems.
        return position;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public boolean isAllSelected() {
        // An empty list counts as all selected, since the loop finds no unselected item.
        boolean isAllSelected = true;

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).selected) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }

    /**
     * Stops at the first selected item; an empty list gives false.
     */
    public boolean hasSelectedItems() {
        boolean hasSelected = false;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    public ArrayList<GalleryItem> getSelectedItems() {
        ArrayList<GalleryItem> selectedItems = new ArrayList<GalleryItem>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Any selection on the previous items is dropped, since the list now holds only the objects
     * passed in, and queryImages creates them unselected.
     */
    void setItems(ArrayList<GalleryItem> galleryItems) {
        try {
            items.clear();
            items.addAll(galleryItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Updates only the tapped row's mark instead of calling notifyDataSetChanged; the view passed
     * in must carry the ViewHolder tag that getView sets.
     */
    void toggleSelection(View view, int position) {
        if (items.get(position).selected)
            items.get(position).selected = false;
        else
            items.get(position).selected = true;

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.selectedMark.setSelected(items.get(position).selected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.gallery_item, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.imgQueue);
            viewHolder.selectedMark = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);

            // Mark visibility is decided only when a row is inflated and reused rows keep it, so
            // showSelection must be set before the grid builds rows.
            if (showSelection) {
                viewHolder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedMark.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The path is turned into a file URI; the no_media drawable shows until the image loads.
        Glide.with(context)
                .load("file://" + items.get(position).path)
                .placeholder(R.drawable.no_media)
                .centerCrop()
                .into(viewHolder.thumbnailView);

        if (showSelection) {
            viewHolder.selectedMark.setSelected(items.get(position).selected);
        }

        return convertView;
    }

    public boolean isSelected(int position) {
        return items.get(position).selected;
    }

    private class ViewHolder {
        private ImageView thumbnailView;
        private ImageView selectedMark;
    }

}
