/*
 * Shows the presenter's inflection tables as swipeable tabs and offers a switch to the detailed
 * translation of the same request. onCreateView binds the presenter's adapter to the ViewPager,
 * and the TabLayout takes its tab labels from the adapter's page titles.
 */
package com.mitavik.mobile.lingvo.translation.result.inflected_forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultFragment;
import com.mitavik.mobile.lingvo.translation.result.detailed.DetailedTranslationFragment;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.master_detail.MasterDetailActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Экран с просмотром формы слова
 */

public final class InflectedFormsFragment extends TranslationResultFragment {

	@Override
	public InflectedFormsPresenter getPresenter() {
		return (InflectedFormsPresenter) presenter;
	}

	@Override
	public void applyViewElement(String name, Object value) {
	}

	@Override
	public Class<? extends BasePresenter> getPresenterType() {
		return InflectedFormsPresenter.class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		requireActivity().setTitle(R.string.titleInflectedForms);
		View view = inflater.inflate(R.layout.fragment_inflected_forms, container, false);

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// getAdapter returns null until the presenter has run createAdapter, which happens only
		// once the application is initialized.
		viewPager.setAdapter(getPresenter().getAdapter());
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);

		view.findViewById(R.id.viewTranslation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new fragment gets the same translation request and is handed to the host's
				// replaceTopDetailFragment; the host must be a MasterDetailActivity or the cast
				// fails.
				TranslationResultFragment fragment = new DetailedTranslationFragment();
				fragment.setTranslationRequest(getPresenter().getTranslationRequest());
				((MasterDetailActivity) requireActivity()).replaceTopDetailFragment(fragment);
			}
		});
		return view;
	}
}
