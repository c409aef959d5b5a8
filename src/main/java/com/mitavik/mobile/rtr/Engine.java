package com.mitavik.mobile.rtr;

/**
 * The RTR SDK engine contract; a recognition refused by the licence is reported as
 * LicenseException.
 */
public interface Engine {
	class LicenseException extends Exception {
		public LicenseException(String message) {
			super(message);
		}
	}
}
