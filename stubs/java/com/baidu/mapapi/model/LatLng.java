/*
 * Stand-in for com.baidu.mapapi.model.LatLng (Baidu map SDK), written for this project.
 * Only the members the app uses: a latitude/longitude pair.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
