/*
 * Drives the dictionary list through a DictionaryAdapter that is created once, when the view is
 * first attached, and given the new activity on later attaches. The adapter's data set observer
 * turns change notifications into the "ELEMENT_DATA_IS_INVALIDATED" view element, FALSE for
 * changed and TRUE for invalidated, which the fragment answers by calling updateList. Action mode
 * items act on the checked items through the adapter, except delete, which first shows a
 * confirmation dialog. onPrepareActionMode titles the mode with the checked count and shows the
 * move items only when one item is checked.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

public final class DictionaryListPresenter extends BaseListPresenter
{
    /**
     * Created in onViewAttachedFirstTime and kept across view re-attachments, so checked items and
     * order outlive the fragment's views.
     */
    public DictionaryAdapter adapter;

    public final DictionaryAdapter.Listener adapterListener = new DictionaryAdapter.Listener()
    {
        @Override
        public void onCheckedItemsChange()
        {
            // Each change of the checked items shows, refreshes or ends the action mode.
            getDictionaryListFragment().invalidateActionMode();
        }

        @Override
        public void onItemClick(DictionaryView view, int position, long id)
        {
            // The click is passed to the ListView so its normal item click handling runs for the
            // row.
            getDictionaryListFragment().getListView().performItemClick(view, position, id);
        }
    };

    public final DataSetObserver adapterObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            updateDisposableViewElement("ELEMENT_DATA_IS_INVALIDATED", Boolean.FALSE, true);
        }

        @Override
        public void onInvalidated()
        {
            updateDisposableViewElement("ELEMENT_DATA_IS_INVALIDATED", Boolean.TRUE, false);
        }
    };

    @Override
    public DialogModel getDialogModel(DialogKey dialogKey)
    {
        if(dialogKey == Dialog.DELETE_CHECKED)
        {
            // One checked dictionary gets the singular question, any other count the plural one.
            int messageId = adapter.getCheckedItemCount() == 1 ?
                    R.string.questionDeleteCheckedDictionary :
                    R.string.questionDeleteCheckedDictionaries;
            return new QuestionDialogModel(messageId)
            {
                @Override
                public void onPositiveButtonClick()
                {
                    adapter.deleteCheckedItems();
                }
            };
        }
        return super.getDialogModel(dialogKey);
    }

    @Override
    public void onViewAttachedFirstTime()
    {
        adapter = new DictionaryAdapter(getDictionaryActivity(), getDictionaryActivity().getTranslationDirection(),
                adapterListener);
        adapter.registerDataSetObserver(adapterObserver);
    }

    @Override
    public void onViewAttachedNextTime()
    {
        // Only the context is swapped; the adapter's data and checked items are kept.
        adapter.setContext(getDictionaryActivity());
    }

    public int getCheckedItemCount()
    {
        return adapter.getCheckedItemCount();
    }

    public void onActionItemClicked(int menuItemId)
    {
        switch (menuItemId)
        {
            case R.id.activate:
                adapter.setActivationStatusForCheckedItems(true);
                break;
            case R.id.check_all:
                adapter.checkAllItems();
                break;
            case R.id.deactivate:
                adapter.setActivationStatusForCheckedItems(false);
                break;
            case R.id.delete:
                getDictionaryActivity().getPresenter().showDialog(Dialog.DELETE_CHECKED);
                break;
            case R.id.makeFirst:
                adapter.moveCheckedItemOnTop();
                break;
            case R.id.moveDown:
                adapter.moveCheckedItemDown();
                break;
            case R.id.moveUp:
                adapter.moveCheckedItemUp();
                break;
            default:
                // Ids not in the action mode menu throw instead of being ignored.
                throw new IllegalArgumentException("Not handled menu item");
        }
    }

    public void onOptionsItemSelected(int menuItemId)
    {
        switch (menuItemId)
        {
            case R.id.menu_item_check_all:
                adapter.checkAllItems();
                break;
            default:
                throw new IllegalArgumentException("Not handled menu item");
        }
    }

    public void onPrepareActionMode(ActionMode mode, Menu menu)
    {
        Resources resources = getDictionaryActivity().getResources();
        String message = resources.getString(R.string.titleCheckedDictionaries, adapter.getCheckedItemCount());
        mode.setTitle(message);

        MenuItem moveUpMenuItem = menu.findItem(R.id.moveUp);
        MenuItem moveDownMenuItem = menu.findItem(R.id.moveDown);
        MenuItem makeFirstMenuItem = menu.findItem(R.id.makeFirst);

        // Moving needs exactly one checked item in a list of at least two; with two checked, or
        // one item in total, the move items are hidden and make-first is disabled.
        if(adapter.getCheckedItemCount() != 1 || adapter.getCount() <= 1)
        {
            moveUpMenuItem.setVisible(false);
            moveDownMenuItem.setVisible(false);
            makeFirstMenuItem.setEnabled(false);
        } else
        {
            moveUpMenuItem.setVisible(adapter.checkedItemIsSingleAndCanBeMovedUp());
            moveDownMenuItem.setVisible(adapter.checkedItemIsSingleAndCanBeMovedDown());
            makeFirstMenuItem.setEnabled(adapter.checkedItemIsSingleAndCanBeOnTop());
        }
    }

    public void onViewCreated()
    {
        // Expects onViewAttachedFirstTime to have created the adapter already. The adapter loaded
        // its list before anyone observed it, so the first view update is sent here.
        getDictionaryListFragment().setListAdapter(adapter);
        updateDisposableViewElement("ELEMENT_DATA_IS_INVALIDATED", Boolean.FALSE, true);
    }

    public void resetCheckedItems()
    {
        adapter.resetCheckedItems();
    }

    public void setTranslationDirection(TranslationDirection translationDirection)
    {
        adapter.setTranslationDirection(translationDirection);
    }

    public void updateList(boolean dataInvalidated)
    {
        ListView listView = getDictionaryListFragment().getListView();

        // A single checked item is marked in the ListView and scrolled to the middle; more than
        // one checked item leaves the list as it is.
        if(adapter.getCheckedItemCount() == 1)
        {
            listView.setItemChecked(adapter.getCheckedItemPosition(), true);

            int itemHeight = 0;
            int quantityOfVisibleItems = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
            if(quantityOfVisibleItems > 0)
            {
                // The height of one item is estimated from the visible rows; for example, a
                // 600-pixel list showing rows 0 to 5 gives 6 rows and 100 pixels, so the item's
                // top is placed at (600 - 100) / 2 = 250. With no visible rows the height stays 0
                // and there is no division by zero.
                itemHeight = listView.getHeight() / quantityOfVisibleItems;
            }

            // Scroll to place item in center of list.
            listView.setSelectionFromTop(adapter.getCheckedItemPosition(), (listView.getHeight() - itemHeight) / 2);
        } else if(dataInvalidated && adapter.getCheckedItemCount() == 0)
        {
            // Choices are cleared only when the data was invalidated and nothing is checked any
            // more.
            listView.clearChoices();
        }
    }

    public final DictionaryActivity getDictionaryActivity()
    {
        return (DictionaryActivity) getDictionaryListFragment().requireActivity();
    }

    public final DictionaryListFragment getDictionaryListFragment()
    {
        return (DictionaryListFragment) view;
    }

    public enum Dialog implements DialogKey { DELETE_CHECKED }
}
