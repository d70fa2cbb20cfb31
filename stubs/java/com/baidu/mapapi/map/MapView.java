/*
 * Stand-in for com.baidu.mapapi.map.MapView (Baidu map SDK), written for this project.
 * No map tiles: it draws a plain background, each marker as a small solid dot and the device's
 * own position as a blue dot, placed by a linear projection around the current centre at the
 * current zoom. A tap (ACTION_UP) near a marker's dot goes to the OnMarkerClickListener, near
 * the own-position dot to the OnMyLocationClickListener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in has no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	/**
	 * These lifecycle calls do nothing here, as there is no map engine to pause, resume or free,
	 * unlike the real view.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/**
	 * Where a position is drawn, in this view's pixels; null while the map has no centre
	 * (not in the real SDK; for tests).
	 */
	public Point toScreenLocation(LatLng latLng) {
		if (map.center == null)
			return null;
		// 256 pixels span the whole world at zoom 0, doubling with each level.
		double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360 * density;
		int x = (int) Math.round(getWidth() / 2.0 + (latLng.longitude - map.center.longitude) * pixelsPerDegree);
		int y = (int) Math.round(getHeight() / 2.0 - (latLng.latitude - map.center.latitude) * pixelsPerDegree);
		return new Point(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		// Markers are drawn in the order they were added, with no regard to their z-index or icon,
		// whereas the real map stacks overlays by z-index.
		for (Marker marker : map.getMarkers()) {
			Point p = toScreenLocation(marker.getPosition());
			if (p == null)
				break;
			paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			Point p = toScreenLocation(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
			if (p != null) {
				paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(p.x, p.y, 6 * density, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only taps are handled. Dragging and pinching neither pan nor zoom the map, unlike the
		// real view.
		if (event.getActionMasked() != MotionEvent.ACTION_UP)
			return true;
		// The last marker added is drawn on top, so it is checked first.
		List<Marker> markers = map.getMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (near(toScreenLocation(marker.getPosition()), event)) {
				if (map.markerClickListener != null)
					map.markerClickListener.onMarkerClick(marker);
				return true;
			}
		}
		if (map.myLocationEnabled && map.myLocationData != null
				&& near(toScreenLocation(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude)), event)) {
			if (map.myLocationClickListener != null)
				map.myLocationClickListener.onMyLocationClick();
		}
		return true;
	}

	private boolean near(Point p, MotionEvent event) {
		if (p == null)
			return false;
		float dx = event.getX() - p.x;
		float dy = event.getY() - p.y;
		float reach = 20 * density;
		return dx * dx + dy * dy <= reach * reach;
	}
}
