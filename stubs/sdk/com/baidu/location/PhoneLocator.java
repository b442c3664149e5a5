/*
 * Stand-in for the location SDK's client, which no registry serves and which asks the phone's
 * location hardware. It is not the vendor's class: the position it reports is a setting, the Java
 * system property "baidu.location" = "latitude,longitude" in degrees (e.g. "30.5100,114.4100").
 */
package com.baidu.location;

/**
 * Locates the phone once per start() and answers its listener on a thread of its own; an unset or
 * unreadable setting makes the fix fail (onLocationFailed).
 */
public class PhoneLocator {

	public static final String LOCATION_PROPERTY = "baidu.location";

	private final PhoneLocationListener listener;
	private volatile boolean started;

	public PhoneLocator(PhoneLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		final PhoneLocation location = readSetting();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (!started) {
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

	/**
	 * Stops locating: a fix not given yet is dropped.
	 */
	public void stop() {
		started = false;
	}

	private static PhoneLocation readSetting() {
		try {
			String[] parts = System.getProperty(LOCATION_PROPERTY).split(",");
			return new PhoneLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		} catch (RuntimeException e) {
			// not set, or not two numbers
			return null;
		}
	}
}
