package com.jalvibex;

/**
 * One section of a pie chart.
 */
public class PiePiece {
	/**
	 * color is a packed int as Color.parseColor returns it
	 */
	public float value;
	public String Text;
	public int color;
}
