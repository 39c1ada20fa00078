package com.studio.collageeditor.util;

/**
 * DefaultValues
 * ----------------
 * Shared default values (e.g., invalid selection index sentinel).
 */

public interface DefaultValues {
	/**
	 * Sentinel for "no selection". Valid indices start at 0, so -1 never collides with a real
	 * position.
	 */
	public final static int INVALID_INDEX = -1;
}
