/*
 * Holds an album's id, its item count and its name, all set once in the constructor and read
 * through getters.
 */
package com.studio.collageeditor.hoa_code.media;

public class AlbumInfo {
    private int albumId;
    private int itemCount;
    private String albumName;

    public AlbumInfo(int id, int itemCount, String name) {
        this.albumId = id;
        this.itemCount = itemCount;
        this.albumName = name;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getItemCount() {
        return itemCount;
    }
}
