/*
 * Shows the sale packages in an engine-backed list. The host activity must implement
 * PackageView.OnPackageClickListener. That listener is taken on attach, given to the adapter when
 * the view is built, and receives each package chosen from the list. Tapping a row also marks it
 * as checked.
 */
package com.mitavik.mobile.lingvo.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.EngineListFragment;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Package;

public class SalesPackageFragment extends EngineListFragment<Package>
{
	private static final String TAG = "SalesPackageFragment";

	private PackageView.OnPackageClickListener _onPackageClickListener;

	@Override
	public void onAttach( final Activity activity )
	{
		Logger.v( TAG, "onAttach()" );
		super.onAttach( activity );
		// The cast throws ClassCastException if the activity lacks the listener. onAttach runs
		// before onViewCreated, so the field is already set when the adapter is created.
		_onPackageClickListener = (PackageView.OnPackageClickListener)activity;
	}

	@Override
	public void onViewCreated( final View view, final Bundle savedInstanceState )
	{
		Logger.v( TAG, "onViewCreated()" );
		super.onViewCreated( view, savedInstanceState );
		setListAdapter( new SalePackageAdapter( getActivity(),
				_onPackageClickListener,
				new BasePackageAdapter.OnItemClickListener()
				{
					@Override
					public void onItemClick( final int position )
					{
						getListView().setItemChecked( position, true );
					}
				} ) );
	}

	@Override
	protected void onLingvoEngineInitialized( final ILingvoEngine engine )
	{
		Logger.v( TAG, "onLingvoEngineInitialized()" );
		super.onLingvoEngineInitialized( engine );
		// Engine setup can finish when the fragment has no view, and the empty text needs the list
		// view, so the text is set only when a view exists.
		if( getView() != null )
			setEmptyText( getString( R.string.title_no_sales ) );
	}

	@Override
	public void notifyListItemSelected( final Package pkg )
	{
		_onPackageClickListener.onPackageClick( pkg );
	}
}
