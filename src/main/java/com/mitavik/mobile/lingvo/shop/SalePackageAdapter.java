/*
 * Supplies a package list adapter whose rows come from the shop manager's sale packages, not from
 * the collection it is handed.
 */
package com.mitavik.mobile.lingvo.shop;

import android.content.Context;

import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.PackageCollection;

import java.util.ArrayList;
import java.util.List;

class SalePackageAdapter extends BasePackageAdapter
{
	public SalePackageAdapter( final Context context,
			final PackageView.OnPackageClickListener listener,
			final BasePackageAdapter.OnItemClickListener onItemClickListener )
	{
		super( context, listener, onItemClickListener );
	}

	@Override
	protected List<Package> filterPackageCollection(
			final PackageCollection packageCollection )
	{
		// The given collection is ignored, and the result is a new ArrayList built from the
		// manager's sale packages, so changes to the returned list stay out of the manager's
		// collection.
		return new ArrayList<Package>( Lingvo.getShopManager()
				.getAvailableSalePackages() );
	}
}
