/*
 * Starts promocode activations and tracks whether one is running: promocodeActivation is non-null
 * from activate until the result arrives.
 */
package com.mitavik.mobile.lingvo.shop.promocode;

import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.ui.keyboard.KeyboardPresenter;

public final class PromocodePresenter extends KeyboardPresenter
{
	public PromocodeActivation promocodeActivation;

	public boolean activationIsInProcess()
	{
		return promocodeActivation != null;
	}

	public void activate(String serialNumber)
	{
		promocodeActivation = new PromocodeActivation(serialNumber)
		{
			@Override
			public void onFailure(Exception e)
			{
				handleResult(false);
			}

			@Override
			public void onSuccess()
			{
				handleResult(true);
			}

			public final void handleResult(boolean success)
			{
				// Both outcomes post the result to the activity and clear the running marker so
				// back navigation works again. They then reset the repository timestamp and reload
				// products from the server.
				updateDisposableViewElement(PromocodeActivity.Element.ACTIVATION_RESULT, success, false);
				promocodeActivation = null;
				ProductRepository.getInstance().setTimestampToNull();
				ProductRepository.getInstance().loadFromServer();
			}

		};
		TaskExecutor.getInstance().executeLongTask(promocodeActivation);
	}
}
