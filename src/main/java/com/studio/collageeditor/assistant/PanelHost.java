/*
 * Passes a layer id to the attached editor callback, if one is set, then reinitialises it.
 */
package com.studio.collageeditor.assistant;

public class PanelHost {

	private BaseEditorController.EditorCallback panel = null;

	public void reset() {

	}

	public void select(int id) {

		if (panel != null) {
			panel.onLayerChanged(id);
			panel.onInit();

		}
	}
}
