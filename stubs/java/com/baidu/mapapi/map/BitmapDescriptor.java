/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu map SDK), written for this project.
 * Names the drawable resource of a marker icon; the stand-in map draws markers as plain dots.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;
	boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		recycled = true;
	}
}
