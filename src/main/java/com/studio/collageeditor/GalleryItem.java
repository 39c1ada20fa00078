/*
 * Holds one media-store image: its row id, file path and selection flag.
 */
package com.studio.collageeditor;

class GalleryItem {
    int id;
    String path = null;
    boolean selected = false;
}
