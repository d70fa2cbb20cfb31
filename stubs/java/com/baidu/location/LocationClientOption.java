/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK), written for this project.
 * Only the scan span changes what the stand-in LocationClient does; the rest is kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	String coorType;
	int scanSpan;
	boolean openGps;
	boolean locationNotify;
	boolean ignoreKillProcess;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes while the client is started; 0 or less means one fix at start. */
	public void setScanSpan(int scanSpan) {
		// Any positive span repeats here; the real SDK treats a span under 1000 ms as a single
		// fix.
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
}
