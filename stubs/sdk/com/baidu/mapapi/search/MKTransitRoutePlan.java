/*
 * Stand-in for a transit plan answered by the map SDK's route search, which no registry serves.
 * It is not the vendor's class: it has only the members the app calls.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A transit plan: the lines to ride, in order.
 */
public class MKTransitRoutePlan {

	private final List<MKLine> lines;

	MKTransitRoutePlan(List<MKLine> lines) {
		this.lines = new ArrayList<MKLine>(lines);
	}

	public int getNumLines() {
		return lines.size();
	}

	/**
	 * @param index 0 to getNumLines() - 1
	 */
	public MKLine getLine(int index) {
		return lines.get(index);
	}
}
