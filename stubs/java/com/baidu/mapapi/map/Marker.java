/*
 * Stand-in for com.baidu.mapapi.map.Marker (Baidu map SDK), written for this project.
 * A marker kept by BaiduMap: its position, icon, z-index and the Bundle the app attaches to it.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	private Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		zIndex = options.zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
