/*
 * Shared constants for the collage editor: the allowed range of photos in a collage, Bundle and
 * Intent keys for passing selections, text-sticker settings and a saved photo's path, and the
 * action strings that tell a screen which flow started it.
 */
package com.studio.collageeditor.hoa_code.util;

public interface AppConstants {

	public static final int MIN_PHOTO_COUNT = 2;
	public static final int MAX_PHOTO_COUNT = 6;

	public static final String SELECTED_ITEMS_KEY = "selectedItems";
	public static final String SELECTED_COUNT_KEY = "selectedCount";

	/**
	 * A negative value, so it can never equal a valid list index.
	 */
	public static final int NO_POSITION = -1;

	public static final String CREATE_NEW_ACTION = "ACTION_CREATE_NEW";
	public static final String ADD_PHOTO_ACTION = "ACTION_ADD_PHOTO";
	public static final String REPLACE_PHOTO_ACTION = "ACTION_REPLACE_PHOTO";

	public static final String TEXT_STICKER_ACTION = "com.bsoft.fragments.TEXT_STICKER";
	public static final String TEXTURE_TEXT_ID_KEY = "KEY_ID_TEXTURE_TEXT";
	public static final String TEXT_CURRENT_SIZE_KEY = "KEY_CURRENT_SIZE_TEXT";
	public static final String TEXT_CURRENT_PADDING_KEY = "KEY_CURRENT_PADDING_TEXT";

	public static final String SAVED_PHOTO_PATH_EXTRA = "EXTRAS_PATH_SAVED_PHOTO";

}
