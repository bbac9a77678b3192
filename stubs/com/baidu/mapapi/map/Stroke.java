package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Stroke: the outline of a circle or polygon.
 */
public class Stroke {
	final int strokeWidth;
	final int color;

	public Stroke(int width, int color) {
		this.strokeWidth = width;
		this.color = color;
	}
}
