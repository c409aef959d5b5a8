/*
 * Supplies list rows for the packages that pass the promotion filter of the superclass and then
 * the translation direction filter here. Each row is a PackageListItemView bound to the package's
 * state in ProductRepository, the PackageHandler and a click callback. The adapter follows
 * repository state changes and load successes only while at least one data-set observer is
 * registered. Those events are posted to the UI thread, where invalidateData rebuilds the data.
 * The first registration also rebuilds at once, so a newly attached list starts with current data.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.shop.model.Dictionary;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductLoadObserver;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.states.StateObserver;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Package list rows (PackageListItemView) of the chosen promotion and translation direction. It
 * follows the repository while it has observers.
 */
public final class PackageAdapter extends PromotionFilteredPackageAdapter {

    public interface ListListener {
        void onItemClick(int position, Package pkg);
    }

    public Context context;
    public final PackageHandler packageHandler;
    public final ListListener listListener;
    public TranslationDirection translationDirection = TranslationDirection.ANY;
    /**
     * Number of data-set observers currently registered; the repository observers are held only
     * while this is above zero.
     */
    public int observerCount;

    /**
     * Repository events may come from worker threads; the data is rebuilt on the UI thread.
     */
    public final Runnable invalidating = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread, because both observers below post this Runnable through
            // TaskExecutor and never call invalidateData directly.
            invalidateData();
        }
    };
    public final StateObserver stateObserver = new StateObserver() {
        @Override
        public void onStateChange() {
            TaskExecutor.getInstance().executeUiTask(invalidating);
        }
    };
    public final ProductLoadObserver productLoadObserver = new ProductLoadObserver() {
        // The message resource is ignored; a successful load only triggers a rebuild.
        @Override
        public void onSuccess(int messageResId) {
            TaskExecutor.getInstance().executeUiTask(invalidating);
        }
    };

    public PackageAdapter(Context context, PackageHandler packageHandler, ListListener listListener) {
        this.context = context;
        this.packageHandler = packageHandler;
        this.listListener = listListener;
    }

    /**
     * notifyDataSetChanged makes the list request its views again, so rows are created with the
     * new context.
     */
    public void setContext(Context context) {
        this.context = context;
        notifyDataSetChanged();
    }

    public void setTranslationDirection(TranslationDirection translationDirection) {
        // An equal direction returns without rebuilding, so setting the same direction again costs
        // nothing.
        if (TranslationDirection.equals(this.translationDirection, translationDirection)) {
            return;
        }
        this.translationDirection = translationDirection;
        invalidateData();
    }

    /**
     * A direction other than ANY keeps the packages with a dictionary of that direction.
     */
    @Override
    public Collection<Package> getFilteredPackages() {
        Collection<Package> packages = super.getFilteredPackages();
        // A null direction is treated like a virtual one: the parent's collection is returned
        // unfiltered.
        if (translationDirection == null || translationDirection.isVirtual()) {
            return packages;
        }
        Collection<Package> matchingPackages = new ArrayList<>();
        for (Package pack : packages) {
            // A package matches when any one of its dictionaries has the direction. The break adds
            // it once: with three dictionaries where the second matches, it is added after the
            // second and the third is not checked.
            for (Dictionary dictionary : pack.dictionaries) {
                if (TranslationDirection.equals(dictionary.translationDirection, translationDirection)) {
                    matchingPackages.add(pack);
                    break;
                }
            }
        }
        return matchingPackages;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a PackageListItemView; any other view
        // is replaced by a new row.
        PackageListItemView view = convertView instanceof PackageListItemView
                ? (PackageListItemView) convertView : new PackageListItemView(context, null);
        final Package pack = getItem(position);
        // The package state is read from the repository on every bind, so a rebuild after a state
        // change shows current states. The click listener captures this row's position and
        // package.
        view.initialize(pack, ProductRepository.getInstance().getPackageState(pack.id), packageHandler, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listListener.onItemClick(position, pack);
            }
        });
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Post-increment compares the old count, so only the change from 0 to 1 registers the
        // repository observers and rebuilds the data.
        if (observerCount++ == 0) {
            ProductRepository.getInstance().registerStateObserver(stateObserver);
            ProductRepository.getInstance().registerLoadObserver(productLoadObserver, false);
            invalidateData();
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Pre-decrement compares the new count, so the repository observers are removed only when
        // the last observer leaves (1 to 0).
        if (--observerCount == 0) {
            ProductRepository.getInstance().unregisterStateObserver(stateObserver);
            ProductRepository.getInstance().unregisterLoadObserver(productLoadObserver);
        }
    }
}
