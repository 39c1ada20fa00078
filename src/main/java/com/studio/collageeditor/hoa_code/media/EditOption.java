package com.studio.collageeditor.hoa_code.media;

/**
 * Pairs an icon resource with a label; neither can change after construction because there are no
 * setters.
 */
public class EditOption {

	private int iconRes;
	private String label;

	public EditOption(int iconRes, String label) {
		this.iconRes=iconRes;
		this.label = label;
	}

	public int getIconRes() {
		return iconRes;
	}
	public String getLabel() {
		return label;
	}
}
