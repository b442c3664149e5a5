/*
 * Stand-in for the map SDK's transit route search, which no registry serves and which asks a map
 * server. It is not the vendor's class and asks no server: it makes its answer from its inputs,
 * so that the app's code runs.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches a transit plan in a city, from a position to a named place, and answers its listener
 * on a thread of its own.
 * <p>
 * The stand-in answers a plan of one line for any non-empty end name:
 * <ul>
 * <li>board at "&lt;latitude&gt;,&lt;longitude&gt;附近站", the position with 4 decimals
 * (Locale.US), e.g. "30.5100,114.4100附近站";</li>
 * <li>get off at "&lt;end name, trimmed&gt;站";</li>
 * <li>with seed = (city + "|" + latitude,longitude as above + "|" + trimmed end
 * name).hashCode(): the title is (1 + (seed &amp; 0x7fffffff) % 999) + "路" and the via-stop count
 * is 2 + (seed &gt;&gt;&gt; 16) % 14.</li>
 * </ul>
 * A null or blank end name is answered with ERROR_NOT_FOUND.
 */
public class TransitSearch {

	public static final int RESULT_OK = 0;

	/**
	 * No plan between the two places.
	 */
	public static final int ERROR_NOT_FOUND = 100;

	private final TransitSearchListener listener;
	private volatile boolean cancelled;

	public TransitSearch(TransitSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts a search and returns at once; the listener is answered later, on another thread,
	 * unless cancel() was called before.
	 */
	public void search(final String city, final double latitude, final double longitude,
			final String endName) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				MKTransitRoutePlan plan = plan(city, latitude, longitude, endName);
				if (cancelled) {
					return;
				}
				if (plan == null) {
					listener.onTransitResult(null, ERROR_NOT_FOUND);
				} else {
					listener.onTransitResult(plan, RESULT_OK);
				}
			}
		}, "TransitSearch");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Drops the answers of the searches of this object that have not been given yet.
	 */
	public void cancel() {
		cancelled = true;
	}

	private static MKTransitRoutePlan plan(String city, double latitude, double longitude,
			String endName) {
		if (endName == null || endName.trim().length() == 0) {
			return null;
		}
		String end = endName.trim();
		String start = String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
		int seed = (city + "|" + start + "|" + end).hashCode();
		String title = (1 + (seed & 0x7fffffff) % 999) + "路";
		int numViaStops = 2 + (seed >>> 16) % 14;
		List<MKLine> lines = new ArrayList<MKLine>();
		lines.add(new MKLine(title, numViaStops, new MKPoiInfo(start + "附近站"),
				new MKPoiInfo(end + "站")));
		return new MKTransitRoutePlan(lines);
	}
}
