/*
 * Fragment that shows a single layout resource. newInstance stores the resource id under "layout"
 * in the arguments, and onCreateView inflates that layout without attaching it to the container,
 * leaving the attach to the fragment manager.
 */
package com.mitavik.mobile.lingvo;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.lingvo.log.Logger;

public class LayoutFragment extends Fragment {
	public static LayoutFragment newInstance(int layoutResId) {
		LayoutFragment fragment = new LayoutFragment();

		Bundle arguments = new Bundle();
		// The id goes in the arguments bundle, not a field, so it is still available when the
		// system re-creates the fragment.
		arguments.putInt("layout", layoutResId);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.v("LayoutFragment", "onCreateView()");
		// Requires an instance created through newInstance, because only then does getArguments
		// hold the layout id.
		return inflater.inflate(getArguments().getInt("layout"), container, false);
	}
}
