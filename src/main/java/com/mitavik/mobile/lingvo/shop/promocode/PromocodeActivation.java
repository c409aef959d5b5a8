/*
 * Runs a promocode activation as a LongTask: run sends the serial number through the server client
 * and reports success, or passes an IOException or license error to the failure path.
 */
package com.mitavik.mobile.lingvo.shop.promocode;

import com.mitavik.mobile.android.lingvo.engine.ILicenseManager;
import com.mitavik.mobile.lingvo.shop.model.LingvoServerClient;
import com.mitavik.mobile.lingvo.tools.tasks.LongTask;

import java.io.IOException;

public abstract class PromocodeActivation extends LongTask
{
	public final String serialNumber;

	public PromocodeActivation(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	@Override
	public void run()
	{
		try
		{
			LingvoServerClient.getInstance().activateSerialNumber(serialNumber);
			onSuccessInternal();
		}
		catch (IOException | ILicenseManager.LicenseErrorException e)
		{
			onFailureInternal(e);
		}
	}
}
