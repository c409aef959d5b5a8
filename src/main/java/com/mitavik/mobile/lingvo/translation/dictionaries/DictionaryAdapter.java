/*
 * List adapter over the dictionaries that Engine reports as enabled and licensed for one
 * translation direction. A multi-selection is kept as a map from dictionary name to list position.
 * invalidate reloads the list and either clears the selection or re-maps its names to new
 * positions, dropping names that vanished. While attached, Engine dictionary events trigger that
 * reload through the observer. Commands for activation, deletion and reordering act on the checked
 * names through Engine and do not reload the list themselves.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.lingvo.engine.DictionaryObserver;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.data.UnattendedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DictionaryAdapter extends UnattendedAdapter {
    public interface Listener {
        void onItemClick(DictionaryView dictionaryView, int position, long id);
        void onCheckedItemsChange();
    }

    @NonNull
    public final Map<String, Integer> checkedDictionaryPositions = new ArrayMap<>();

    @NonNull
    public final Listener listener;

    @NonNull
    public final DictionaryObserver dictionaryObserver = new DictionaryObserver() {
        @Override
        public void onGroupChange() {
            invalidateAndNotify(false);
        }

        @Override
        public void onInstallation() {
            invalidateAndNotify(false);
        }
    };

    @NonNull
    public List<IDictionary> dictionaries;

    public TranslationDirection translationDirection;

    @Nullable
    public LayoutInflater layoutInflater;

    public DictionaryAdapter(@NonNull Context context,
                             @NonNull TranslationDirection translationDirection,
                             @NonNull Listener listener) {
        dictionaries = new ArrayList<>();
        this.translationDirection = translationDirection;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
        // listener must already be set here because invalidate may call onCheckedItemsChange.
        invalidateAndNotify(false);
    }


    //--- UnattendedAdapter

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return dictionaries.size();
    }

    @Override
    public IDictionary getItem(int position) {
        return dictionaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end, and a null item, both give id 0.
        if (position < getCount()) {
            IDictionary dictionary = getItem(position);
            if (null == dictionary) {
                return 0;
            }

            // Packs the name's hash into the upper 32 bits and the word count into the lower.
            // Example: hash 3 and count 5 give 0x0000000300000005. The id therefore changes when
            // the word count changes.
            return (long) dictionary.Name().hashCode() << 32 | dictionary.GetWordsCount();
        }

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one. The cast requires list_item_dictionary to inflate
        // to a DictionaryView.
        DictionaryView view = (DictionaryView) convertView;
        if (null == view) {
            view = (DictionaryView) layoutInflater.inflate(R.layout.list_item_dictionary, parent, false);
        }

        // Set on every bind because a recycled row still holds the click listener for its previous
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick((DictionaryView) v, position, getItemId(position));
            }
        });

        final IDictionary dictionary = getItem(position);

        // This local shadows the listener field, so the checked callback reaches the adapter's
        // listener through DictionaryAdapter.this.
        DictionaryView.Listener listener = new DictionaryView.Listener() {
            @Override
            public void onActivationStateChange(boolean activated) {
                // Activation goes straight to Engine for the current direction; the row's active
                // state is read back from Engine on the next bind.
                Engine.getInstance().setActivationStatusForDictionaryInGroup(
                        translationDirection, dictionary, activated);
            }

            @Override
            public void onCheckedStateChange(boolean checked) {
                if (checked) {
                    // Stores the position captured at bind time.
                    checkedDictionaryPositions.put(dictionary.Name(), position);
                } else {
                    checkedDictionaryPositions.remove(dictionary.Name());
                }

                DictionaryAdapter.this.listener.onCheckedItemsChange();
            }
        };

        boolean isChecked = checkedDictionaryPositions.containsKey(dictionary.Name());
        boolean isActive =
                Engine.getInstance().dictionaryIsActiveInGroup(translationDirection, dictionary);
        view.setup(dictionary.Name(), isChecked, isActive, listener);

        return view;
    }

    @Override
    public void onAttach() {
        // The observer is registered only while attached. onDetach must remove it so the Engine
        // registrations stay balanced.
        Engine.getInstance().registerDictionaryObserver(dictionaryObserver);
    }

    @Override
    public void onDetach() {
        Engine.getInstance().unregisterDictionaryObserver(dictionaryObserver);
    }


    //--- Public methods

    public void checkAllItems() {
        for (int i = 0; i < getCount(); i++) {
            checkedDictionaryPositions.put(getItem(i).Name(), i);
        }

        // invalidate(false) calls onCheckedItemsChange only if some checked name was dropped, so
        // this path redraws rows but does not report the new checks through the listener.
        invalidateAndNotify(false);
    }

    public boolean checkedItemIsSingleAndCanBeMovedDown() {
        // The count check runs first, and && stops there, because getAnyCheckedItemPosition throws
        // on an empty map. Example: with 5 items and item 4 checked, 4 + 1 < 5 is false.
        return getCheckedItemCount() == 1 && getAnyCheckedItemPosition() + 1 < getCount();
    }

    public boolean checkedItemIsSingleAndCanBeMovedUp() {
        return getCheckedItemCount() == 1 && getAnyCheckedItemPosition() > 0;
    }

    public boolean checkedItemIsSingleAndCanBeOnTop() {
        // Same test as moving up: an item at position 0 is already on top.
        return getCheckedItemCount() == 1 && getAnyCheckedItemPosition() > 0;
    }

    public void deleteCheckedItems() {
        // Passes a copy of the checked names and leaves the selection itself unchanged.
        Engine.getInstance().deleteDictionaries(new ArrayList<>(checkedDictionaryPositions.keySet()));
    }

    public int getCheckedItemCount() {
        return checkedDictionaryPositions.size();
    }

    public int getCheckedItemPosition() {
        // Returns -1 unless exactly one item is checked.
        return (getCheckedItemCount() != 1) ? -1 : getAnyCheckedItemPosition();
    }

    public void moveCheckedItemDown() {
        // Callers must first ensure a checked item exists. With none, the iterator's next throws;
        // with several, any one of them is moved.
        moveDictionary(getAnyCheckedItemPosition(), 1);
    }

    public void moveCheckedItemOnTop() {
        Engine.getInstance().makeDictionaryFirstInGroup(
                translationDirection, getItem(getAnyCheckedItemPosition()).Name());
    }

    public void moveCheckedItemUp() {
        moveDictionary(getAnyCheckedItemPosition(), -1);
    }

    public void resetCheckedItems() {
        // Returning early avoids listener and redraw calls when nothing was checked.
        if (checkedDictionaryPositions.isEmpty()) {
            return;
        }

        checkedDictionaryPositions.clear();
        listener.onCheckedItemsChange();
        // Redraws rows without reloading the list, since only check marks changed.
        dataSetObservable.notifyChanged();
    }

    public void setActivationStatusForCheckedItems(boolean activate) {
        Engine.getInstance().setActivationStatusForDictionariesInGroup(
                translationDirection,
                new ArrayList<>(checkedDictionaryPositions.keySet()),
                activate);
    }

    public void setContext(@NonNull Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setTranslationDirection(@NonNull TranslationDirection translationDirection) {
        // Same direction: keep the list and the selection.
        if (TranslationDirection.equals(this.translationDirection, translationDirection)) {
            return;
        }

        this.translationDirection = translationDirection;
        // A new direction clears the selection and sends notifyInvalidated instead of
        // notifyChanged.
        invalidateAndNotify(true);
    }


    //--- Utilities

    public final int getAnyCheckedItemPosition() {
        // ArrayMap iteration is not insertion order, so with several checked items the returned
        // position is not defined here.
        return checkedDictionaryPositions.values().iterator().next();
    }

    /**
     * Reloads from Engine, then updates the selection. With resetSelection the selection is
     * cleared. Otherwise each checked name is moved to its new index and absent names are removed.
     * onCheckedItemsChange runs only if the checked set actually shrank. Example: checked {A→2,
     * B→0} and a new list [C, A] give {A→1} and fire the listener. With [B, C, A], nothing is
     * dropped and the listener is not called.
     */
    public final void invalidate(boolean resetSelection) {
        dictionaries =
                Engine.getInstance().getEnabledAndLicensedDictionaries(translationDirection);

        if (resetSelection) {
            if (checkedDictionaryPositions.isEmpty()) {
                return;
            }

            checkedDictionaryPositions.clear();
        } else {
            Set<String> availableDictionaryNames = new ArraySet<>();
            for (int index = 0; index < dictionaries.size(); index++) {
                String dictionaryName = dictionaries.get(index).Name();
                availableDictionaryNames.add(dictionaryName);
                if (checkedDictionaryPositions.containsKey(dictionaryName)) {
                    checkedDictionaryPositions.put(dictionaryName, index);
                }
            }

            // retainAll on keySet removes entries from the map itself and returns true only if
            // something was removed; a position change alone returns false.
            if (!checkedDictionaryPositions.keySet().retainAll(availableDictionaryNames)) {
                return;
            }
        }

        listener.onCheckedItemsChange();
    }

    public final void invalidateAndNotify(boolean checkedItemSetChanged) {
        invalidate(checkedItemSetChanged);

        if (checkedItemSetChanged) {
            // After the selection is reset, notifyInvalidated makes observers treat the whole data
            // set as replaced.
            dataSetObservable.notifyInvalidated();
        } else {
            dataSetObservable.notifyChanged();
        }
    }

    public final void moveDictionary(int position, int step) {
        String name = getItem(position).Name();
        // Reaching index 0 uses makeDictionaryFirstInGroup instead of a swap.
        if (position + step == 0) {
            Engine.getInstance().makeDictionaryFirstInGroup(translationDirection, name);
        } else {
            // The partner index is position + step going down and position + step - 1 going up.
            // Example: step -1 from 3 swaps with item 1, step 1 from 3 swaps with item 4, and step
            // -1 from 1 hits index 0 above.
            Engine.getInstance().swapDictionariesInGroup(
                    translationDirection, name, getItem(position + ((step < 0) ? step - 1 : step)).Name());
        }
    }
}
