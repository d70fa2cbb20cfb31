/*
 * Stand-in for com.baidu.location.BDLocation (Baidu location SDK), written for this project.
 * One position fix, as LocationClient hands it to its listeners.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	/**
	 * Only LocationClient can make a fix here; the real class has public constructors.
	 */
	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres; the position from the setting is taken as exact (0). */
	public float getRadius() {
		return radius;
	}
}
