/*
 * Shows one package's state as a small control. initialize hides all four indicator views, then
 * shows the ones that match the given PackageState and stores a click action that passes the
 * package to the PackageHandler. performClick runs that stored action before the normal click
 * handling. The view changes only when initialize is called again with a new state.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.states.PackageState;

public class PackageStateView extends FrameLayout
{
	public final View downloadedView;
	public final View intermediateStateView;
	public final PackagePriceView priceView;
	public final View purchasedView;

	/**
	 * Set by initialize rather than through setOnClickListener, so performClick calls it along
	 * with any listener registered the usual way.
	 */
	public View.OnClickListener onClickListener;

	public PackageStateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.view_package_state, this);
		downloadedView = findViewById(R.id.installedMark);
		intermediateStateView = findViewById(R.id.changingState);
		priceView = findViewById(R.id.price);
		purchasedView = findViewById(R.id.purchasedMark);
	}

	@Override
	public boolean performClick()
	{
		if (onClickListener != null)
			onClickListener.onClick(this);
		return super.performClick();
	}

	public void initialize(final Package pack, PackageState packageState, final PackageHandler packageHandler)
	{
		// Everything starts hidden so that a view reused for another state shows only what the
		// switch below turns on.
		downloadedView.setVisibility(GONE);
		intermediateStateView.setVisibility(GONE);
		priceView.setVisibility(GONE);
		purchasedView.setVisibility(GONE);

		boolean isEnabled = true;
		switch (packageState)
		{
			case FREE:
			case PURCHASED:
				// FREE and PURCHASED share the purchased mark and the install action, and FREE
				// also shows a price of 0.0 with 0.0 as the original price.
				if (packageState == PackageState.FREE)
				{
					priceView.setVisibility(VISIBLE);
					priceView.setPrice(0.0, 0.0, pack.isOnSale());
				}
				purchasedView.setVisibility(VISIBLE);
				onClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						packageHandler.installPackage(pack);
					}
				};
				break;
			case NOT_PURCHASED:
				priceView.setVisibility(VISIBLE);
				priceView.setPrice(pack.price, pack.originalPrice, pack.isOnSale());
				onClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						packageHandler.buyPackage(pack);
					}
				};
				break;
			case BEING_INSTALLED:
			case BEING_PURCHASED:
				// Busy states show only the progress indicator and disable the view, and they
				// assign no new click action.
				isEnabled = false;
				intermediateStateView.setVisibility(VISIBLE);
				break;
			case INSTALLED:
				downloadedView.setVisibility(VISIBLE);
				onClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						packageHandler.deletePackage(pack);
					}
				};
				break;
			case UNKNOWN:
				isEnabled = false;
				break;
			default:
				throw new IllegalArgumentException("Not handled package state " + packageState);
		}
		setEnabled(isEnabled);
	}
}
