/*
 * Stand-in for AndBase's com.ab.view.chart.Point (AndBase is served by no registry): a pair of
 * float coordinates, with only the members this app calls.
 */
package com.ab.view.chart;

public class Point {
	private float x;
	private float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
