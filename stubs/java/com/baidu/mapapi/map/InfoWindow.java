/*
 * Stand-in for com.baidu.mapapi.map.InfoWindow (Baidu map SDK), written for this project.
 * The app only declares a field of this type, so the stand-in has no members.
 */
package com.baidu.mapapi.map;

public class InfoWindow {
}
