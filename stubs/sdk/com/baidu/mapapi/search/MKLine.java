/*
 * Stand-in for one line of a transit plan of the map SDK's route search, which no registry
 * serves. It is not the vendor's class: it has only the members the app calls.
 */
package com.baidu.mapapi.search;

/**
 * One ride of a transit plan: a line, the stop to board at, the stop to get off at, and how many
 * stops the ride passes.
 */
public class MKLine {

	private final String title;
	private final int numViaStops;
	private final MKPoiInfo getOnStop;
	private final MKPoiInfo getOffStop;

	MKLine(String title, int numViaStops, MKPoiInfo getOnStop, MKPoiInfo getOffStop) {
		this.title = title;
		this.numViaStops = numViaStops;
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
	}

	/**
	 * The line's name, e.g. "536路".
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * The number of stops of the ride.
	 */
	public int getNumViaStops() {
		return numViaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}
