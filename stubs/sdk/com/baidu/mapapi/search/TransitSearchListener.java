/*
 * Stand-in for the answer side of the map SDK's transit route search, which no registry serves.
 * It is not the vendor's interface: it is shaped after what the app's map wrapper needs.
 */
package com.baidu.mapapi.search;

/**
 * Receives the answer of a TransitSearch, on the search's own thread (not the main thread).
 */
public interface TransitSearchListener {

	/**
	 * @param plan the plan found, or null when error is not TransitSearch.RESULT_OK
	 * @param error TransitSearch.RESULT_OK or TransitSearch.ERROR_NOT_FOUND
	 */
	void onTransitResult(MKTransitRoutePlan plan, int error);
}
