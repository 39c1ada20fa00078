/*
 * Pairs an int position with a string label; both fields are public and can be changed directly,
 * with getters for reading them.
 */
package com.studio.collageeditor.adapter.recycler;

public class IndexedLabel {
    public int position;
    public String label;

    public IndexedLabel(int position, String label) {
        this.position = position;
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }
}
