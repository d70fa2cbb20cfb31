/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu map SDK), written for this project.
 * The map model behind a MapView: zoom, centre, the device's own position and the markers added
 * by addOverlay (kept until clear()). The MapView draws them and passes taps to the listeners.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	float zoom = 12f;
	LatLng center;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	OnMarkerClickListener markerClickListener;
	OnMyLocationClickListener myLocationClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null)
			zoom = update.zoom;
		if (update.target != null)
			center = update.target;
		mapView.invalidate();
	}

	/** No animation in the stand-in: the change takes effect at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * The configuration is only kept. MapView draws the own position as the same blue dot whatever
	 * the mode or custom marker, unlike the real map.
	 */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		mapView.invalidate();
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only MarkerOptions work here, since other overlay kinds fail the cast. The real method
		// accepts any OverlayOptions and returns an Overlay.
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		mapView.invalidate();
	}

	/** The markers on the map, in the order they were added (not in the real SDK; for tests). */
	public List<Marker> getMarkers() {
		return markers;
	}
}
