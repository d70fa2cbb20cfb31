/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate (Baidu map SDK), written for this project.
 * A change of the map's zoom level or centre; null means "leave as it is".
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final Float zoom;
	final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
