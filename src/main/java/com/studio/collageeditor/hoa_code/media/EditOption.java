package com.studio.collageeditor.hoa_code.media;

/**
 * Pairs a position with a file path; neither can change after construction because there are no
 * setters.
 */
public class EditOption {

	private int position;
	private String path;

	public EditOption(int position, String path) {
		this.position=position;
		this.path = path;
	}

	public int getPosition() {
		return position;
	}
	public String getPath() {
		return path;
	}
}
