/*
 * Stand-in for com.baidu.mapapi.map.MyLocationConfiguration (Baidu map SDK), written for this project.
 * How the map shows the device's own position; the stand-in keeps the values only.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		/**
		 * Only NORMAL exists here; the real enum also has FOLLOWING and COMPASS.
		 */
		NORMAL
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
