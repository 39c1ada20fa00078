/*
 * Keeps a rectangle's four edges in one int array, indexed by the LEFT, TOP, RIGHT and BOTTOM
 * constants; set writes all four edges, and each getter reads one.
 */
package com.obrovio.bitmap;

public class IntRect {
	private static final int LEFT = 0;
	private static final int TOP = 1;
	private static final int RIGHT = 2;
	private static final int BOTTOM = 3;

	private int[] values = new int[4];

	public IntRect() {
		values[LEFT] = 0;
		values[TOP] = 0;
		values[RIGHT] = 0;
		values[BOTTOM] = 0;
	}
	
	public IntRect(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}
	
	public void set (int left, int top, int right, int bottom) {
		values[LEFT] = left;
		values[TOP] = top;
		values[RIGHT] = right;
		values[BOTTOM] = bottom;
	}
	
	/**
	 * Returns the backing array itself, so writing into it changes what the getters report.
	 */
	public int[] getValues() {
		return values;
	}
	
	public int getLeft() {
		return values[LEFT];
	}
	
	public int getTop() {
		return values[TOP];
	}
	
	public int getRight() {
		return values[RIGHT];
	}
	
	public int getBottom() {
		return values[BOTTOM];
	}
}
