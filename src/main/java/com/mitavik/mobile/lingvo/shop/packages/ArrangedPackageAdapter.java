/*
 * invalidateData asks the subclass for getFilteredPackages, sorts a copy and notifies the view.
 * The BaseAdapter methods read only the resulting snapshot, so the list is empty until
 * invalidateData first runs.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.widget.BaseAdapter;

import com.mitavik.mobile.lingvo.shop.model.Package;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the packages a subclass selects, in alphabetical order.
 */
public abstract class ArrangedPackageAdapter extends BaseAdapter {

    public List<Package> packages = Collections.emptyList();

    public abstract Collection<Package> getFilteredPackages();

    public void invalidateData() {
        // Sorting a copy leaves the subclass's collection in its own order.
        List<Package> arrangedPackages = new ArrayList<>(getFilteredPackages());
        Collections.sort(arrangedPackages, new Comparator<Package>() {
            @Override
            public int compare(Package first, Package second) {
                // Case is ignored, so "apple" comes before "Banana"; equal names keep their
                // relative order because the sort is stable.
                return first.name.compareToIgnoreCase(second.name);
            }
        });
        // The list is swapped before the notification, so the view reads the new order.
        packages = arrangedPackages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Package getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever invalidateData reorders the list.
        return position;
    }
}
