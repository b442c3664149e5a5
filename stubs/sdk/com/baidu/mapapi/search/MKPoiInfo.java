/*
 * Stand-in for the stop type of the map SDK's transit route search, which no registry serves.
 * It is not the vendor's class: it holds only the stop name that the app reads.
 */
package com.baidu.mapapi.search;

/**
 * A stop of a transit line: where to board or where to get off.
 */
public class MKPoiInfo {

	/**
	 * The stop's name, as shown to the user.
	 */
	public String name;

	MKPoiInfo(String name) {
		this.name = name;
	}
}
