/*
 * Stand-in for the location SDK's client, which no registry serves and which asks the phone's
 * location hardware. It is not the vendor's class: the position it reports is a setting, the Java
 * system property "baidu.location" = "latitude,longitude" in degrees (e.g. "30.5100,114.4100").
 */
package com.baidu.location;

/**
 * Locates the phone and answers its listener, on a thread of its own, once per start() and once
 * per requestLocation().
 * <p>
 * The fix is read from the system property LOCATION_PROPERTY when the fix is asked for. An unset
 * property, one that is not two numbers separated by a comma, or a latitude outside -90..90 or a
 * longitude outside -180..180, makes the fix fail (onLocationFailed).
 */
public class PhoneLocator {

	public static final String LOCATION_PROPERTY = "baidu.location";

	private final PhoneLocationListener listener;
	private boolean started;
	private int generation;

	public PhoneLocator(PhoneLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts locating and asks for a first fix. Does nothing if already started.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		generation++;
		locate(generation);
	}

	/**
	 * Stops locating: fixes not given yet are dropped. Does nothing if not started.
	 */
	public synchronized void stop() {
		if (!started) {
			return;
		}
		started = false;
		generation++;
	}

	/**
	 * Asks for one more fix. Does nothing if not started.
	 */
	public synchronized void requestLocation() {
		if (started) {
			locate(generation);
		}
	}

	private synchronized boolean isCurrent(int asked) {
		return started && generation == asked;
	}

	private void locate(final int asked) {
		final PhoneLocation location = readSetting();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (!isCurrent(asked)) {
					return;
				}
				if (location == null) {
					listener.onLocationFailed();
				} else {
					listener.onLocated(location);
				}
			}
		}, "PhoneLocator");
		thread.setDaemon(true);
		thread.start();
	}

	private static PhoneLocation readSetting() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		if (parts.length != 2) {
			return null;
		}
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(parts[0].trim());
			longitude = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (!(latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180)) {
			return null;
		}
		return new PhoneLocation(latitude, longitude);
	}
}
