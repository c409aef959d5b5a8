/*
 * Base presenter for a master/detail activity. It treats its view as a MasterDetailActivity and
 * fans dialog-model lookups and recreation out to the presenters of the master fragment and the
 * current detail fragment. Lookups try the master first and then the detail; only the DialogKey
 * variant falls back to the inherited lookup. Fragments passed in must implement BaseView, and a
 * null fragment is simply skipped.
 */
package com.mitavik.mobile.lingvo.ui.master_detail;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitavik.mobile.lingvo.ui.base.BaseView;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.navigation.NavigationPresenter;

public abstract class MasterDetailPresenter extends NavigationPresenter {

    /**
     * False until setStandaloneDetailMode sets it; no shown code sets it back to false.
     */
    public boolean detailFragmentIsStandalone = false;
    public MasterDetailActivity.ActionBarMode masterActionBarMode = MasterDetailActivity.ActionBarMode.STANDARD;

    public boolean detailFragmentIsStandalone() {
        return detailFragmentIsStandalone;
    }

    public final void setStandaloneDetailMode() {
        detailFragmentIsStandalone = true;
    }

    public void finishStandalone() {
        getActivity().finish();
    }

    @Override public MasterDetailActivity getActivity() {
        // Throws ClassCastException if the attached view is not a MasterDetailActivity.
        return (MasterDetailActivity) view;
    }

    @Nullable @Override public DialogModel getDialogModel(String tag) {
        // Master first: if both fragments hold a model for the tag, the master's model wins. If
        // neither holds one, null is returned with no inherited fallback.
        DialogModel fromFragment = getDialogModelFromFragment(getActivity().getMasterFragment(), tag);
        return (fromFragment != null ?
                fromFragment : getDialogModelFromFragment(getActivity().getCurrentDetailFragment(), tag));
    }

    @Nullable @Override public DialogModel getDialogModel(DialogKey dialogKey) {
        DialogModel fromFragment = getDialogModelFromFragment(getActivity().getMasterFragment(), dialogKey);
        if (fromFragment != null) {
            return fromFragment;
        }
        fromFragment = getDialogModelFromFragment(getActivity().getCurrentDetailFragment(), dialogKey);
        // Only after both fragments return null is the inherited lookup consulted, e.g. for
        // dialogs owned by the activity itself.
        return (fromFragment != null ? fromFragment : super.getDialogModel(dialogKey));
    }

    @Override public void onRecreate() {
        super.onRecreate();
        // Runs after the inherited recreation, master before detail; a missing fragment is ignored
        // by recreateFragment.
        recreateFragment(getActivity().getMasterFragment());
        recreateFragment(getActivity().getCurrentDetailFragment());
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable public final DialogModel getDialogModelFromFragment(@Nullable Fragment fragment, String tag) {
        if (fragment == null) {
            return null;
        }
        // A null fragment, e.g. when no detail is shown, yields null so the caller moves on; a
        // non-null fragment that is not a BaseView throws ClassCastException.
        return ((BaseView<?>) fragment).getPresenter().getDialogModel(tag);
    }

    @Nullable public final DialogModel getDialogModelFromFragment(@Nullable Fragment fragment, DialogKey dialogKey) {
        if (fragment == null) {
            return null;
        }
        return ((BaseView<?>) fragment).getPresenter().getDialogModel(dialogKey);
    }

    public final void recreateFragment(@Nullable Fragment fragment) {
        if (fragment == null) {
            return;
        }
        ((BaseView<?>) fragment).getPresenter().onRecreate();
    }
}
