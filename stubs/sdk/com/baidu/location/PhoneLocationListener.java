/*
 * Stand-in for the answer side of the location SDK, which no registry serves. It is not the
 * vendor's interface: it is shaped after what the app's map wrapper needs.
 */
package com.baidu.location;

/**
 * Receives the fixes of a PhoneLocator, on the locator's own thread (not the main thread).
 */
public interface PhoneLocationListener {

	void onLocated(PhoneLocation location);

	void onLocationFailed();
}
