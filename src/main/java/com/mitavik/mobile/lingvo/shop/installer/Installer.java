/*
 * Contract for installing a package by id, with a PendingIntent for the result.
 */
package com.mitavik.mobile.lingvo.shop.installer;

import android.app.PendingIntent;

public interface Installer {
	void installPackage(String packageId, PendingIntent resultPendingIntent);
}
