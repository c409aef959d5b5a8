/*
 * Ties a fragment's lifecycle to a presenter kept by ViewModelProvider, so the same presenter
 * survives configuration changes. onCreate attaches the new fragment instance and
 * onActivityCreated lets the presenter deliver its stored view elements. onDestroyView stops that
 * delivery and onDestroy detaches the view, with resume, pause and state saving forwarded in
 * between.
 */
package com.mitavik.mobile.lingvo.ui.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Fragment with a presenter. The presenter is attached in onCreate and gets its view elements
 * once the fragment's views exist.
 */
public abstract class BaseFragment extends Fragment implements BaseView<BasePresenter> {

    public BasePresenter presenter;

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * Elements a fragment doesn't handle are ignored.
     */
    @Override
    public void applyViewElement(ViewElement key, Object value) {
    }

    @Override
    public void applyViewElement(String key, Object value) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPresenterType comes from subclasses; for the same fragment owner the provider returns
        // the existing presenter, which then sees a second attach.
        presenter = new ViewModelProvider(this).get(getPresenterType());
        presenter.attachView(this, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.showViewElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // presenter is null once onDestroy has run, so saving at that point is skipped.
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.hideViewElements();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        presenter = null;
    }
}
