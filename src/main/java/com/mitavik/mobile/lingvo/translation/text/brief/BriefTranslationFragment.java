/*
 * List page for one brief translation card. newInstance stores the card as a serializable
 * argument. onViewCreated reads it back and sets a BriefTranslationAdapter built with the hosting
 * activity's presenter listener.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.mitavik.mobile.android.lingvo.engine.CMinicard;

public final class BriefTranslationFragment extends ListFragment {

    public static BriefTranslationFragment newInstance(CMinicard briefTranslation) {
        BriefTranslationFragment fragment = new BriefTranslationFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("KEY_BRIEF_TRANSLATIONS", briefTranslation);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments or a missing card fail at once with IllegalArgumentException, so
        // instances must be created through newInstance.
        if (getArguments() == null)
            throw new IllegalArgumentException("No arguments for fragment");

        CMinicard briefTranslation = (CMinicard) getArguments().getSerializable("KEY_BRIEF_TRANSLATIONS");
        if (briefTranslation == null)
            throw new IllegalArgumentException("No brief translations");

        ListView list = getListView();

        // FOCUS_AFTER_DESCENDANTS lets the list take focus only when no view inside a row wants
        // it, so focusable views in rows stay reachable.
        list.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);

        setListAdapter(new BriefTranslationAdapter(getParentActivity(), briefTranslation, getParentActivity().getPresenter().userRequestListener));
    }

    @NonNull
    public final BriefTranslationActivity getParentActivity() {
        // requireActivity throws when the fragment is detached, and the cast assumes the host is a
        // BriefTranslationActivity.
        return (BriefTranslationActivity) requireActivity();
    }
}
