/*
 * Describes one media-store image by its id and file path, plus a changeable selected flag;
 * GalleryActivity creates each one unselected and uses the id to build the image's content URI.
 */
package com.studio.collageeditor.hoa_code.media;

public class Photo {
    private int mediaId;
    private String path;
    private boolean selected;

    public Photo(int id, String path, boolean selected) {
        this.mediaId = id;
        this.path = path;
        this.selected = selected;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
