/*
 * Stand-in for com.baidu.mapapi.map.OverlayOptions (Baidu map SDK), written for this project.
 * The common type of what BaiduMap.addOverlay takes; MarkerOptions is the only kind the app uses.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
