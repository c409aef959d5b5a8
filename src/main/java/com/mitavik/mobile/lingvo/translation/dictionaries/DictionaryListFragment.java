/*
 * Shows the dictionaries as a list and runs a contextual action mode while any of them are
 * checked. The presenter sends the "ELEMENT_DATA_IS_INVALIDATED" view element, and
 * applyViewElement turns it into updateUi, which refreshes the action mode, shows the list and
 * repositions it. Selecting an item opens that dictionary's detail fragment in the master-detail
 * activity. Menu and action item clicks are passed to DictionaryListPresenter as item ids.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseListFragment;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;
import com.mitavik.mobile.lingvo.ui.master_detail.MasterDetailActivity;

public final class DictionaryListFragment extends BaseListFragment<IDictionary>
{
    /**
     * The action mode currently shown, or null when there is none.
     */
    public ActionMode actionMode;

    /**
     * True except during invalidateActionMode's own finish call, so onDestroyActionMode can tell a
     * user dismissal from one done by code.
     */
    public boolean actionModeIsFinishedByUser = true;

    @Override
    public void applyViewElement(String key, Object value)
    {
        super.applyViewElement(key, value);

        // TRUE comes from the adapter's onInvalidated, FALSE from onChanged and from the
        // presenter's onViewCreated.
        if(key.equals("ELEMENT_DATA_IS_INVALIDATED"))
        {
            boolean dataInvalidated = (Boolean) value;
            updateUi(dataInvalidated);
        }
    }

    @Override
    public DictionaryListPresenter getPresenter()
    {
        return (DictionaryListPresenter) presenter;
    }

    @Override
    public Class<? extends BaseListPresenter> getPresenterType()
    {
        return DictionaryListPresenter.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // If items are still checked, the action mode is shown again after re-creation.
        invalidateActionMode();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.dictionary_list, menu);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Hiding the fragment ends the action mode; showing it again restarts the mode if items
        // are checked.
        invalidateActionMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        getPresenter().onOptionsItemSelected(item.getItemId());
        // Every item is reported as handled; ids the presenter does not know make it throw
        // IllegalArgumentException.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The list stays hidden until the first data update reaches updateUi.
        setListShown(false);

        // The presenter sets the list adapter and sends the first data update.
        getPresenter().onViewCreated();
    }

    @Override
    public void onItemSelected(IDictionary item)
    {
        // Items without an object or a name open no detail fragment.
        if(item == null)
        {
            return;
        }

        if(item.Name() == null)
        {
            return;
        }

        ((MasterDetailActivity) requireActivity()).setDetailFragment(DictionaryItemFragment.newInstance(item.Name()));
    }

    public void invalidateActionMode()
    {
        // The mode is shown only while the fragment is added, not hidden, visible to the user and
        // has at least one checked item; otherwise any open mode is finished.
        if(isAdded() && !isHidden() && getUserVisibleHint() && getPresenter().getCheckedItemCount() > 0)
        {
            if(actionMode == null)
            {
                startActionMode();
            } else
            {
                // Invalidating calls onPrepareActionMode again, which refreshes the title and the
                // move items for the new checked set.
                actionMode.invalidate();
            }
        } else if(actionMode != null)
        {
            // When actionMode.finish() will be called by user, actionMode.onDestroy() will be called by system.
            // In this case need to reset checked items in adapter.
            // When actionMode.finish() will be called by code below, actionMode.onDestroy() also will be called by system.
            // In this case checked items are not reset.
            actionModeIsFinishedByUser = false;
            actionMode.finish();
            actionModeIsFinishedByUser = true;
            actionMode = null;
        }
    }

    public final void startActionMode()
    {
        actionMode = requireActivity().startActionMode(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                mode.getMenuInflater().inflate(R.menu.dictionary_list_action_mode, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                getPresenter().onPrepareActionMode(mode, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                getPresenter().onActionItemClicked(item.getItemId());
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Cleared here too, because a dismissal by the user never passes through
                // invalidateActionMode.
                actionMode = null;

                if(actionModeIsFinishedByUser)
                {
                    getPresenter().resetCheckedItems();
                }
            }
        });
    }

    public final void updateUi(boolean dataInvalidated)
    {
        invalidateActionMode();
        // The action mode is updated first, then the list is shown, then the presenter restores
        // the checked item and scroll position.
        setListShown(true);
        getPresenter().updateList(dataInvalidated);
    }
}
