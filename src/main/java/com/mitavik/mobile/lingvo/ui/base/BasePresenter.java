package com.mitavik.mobile.lingvo.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of a view (activity, fragment or dialog). It outlives configuration changes, so its
 * view is attached again after each recreation. View elements sent while the view's widgets do
 * not exist are kept and applied once they do: permanent ones after every (re)creation,
 * disposable ones once.
 */
public abstract class BasePresenter extends ViewModel {

    /**
     * The attached view, or null while none is attached.
     */
    public BaseView view;
    public boolean viewWasAttached = false;
    public boolean viewElementsCanBeApplied = false;
    public final Map<Object, Object> permanentViewElements = new LinkedHashMap<>();
    public final List<Object[]> pendingViewElements = new ArrayList<>();
    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * State is restored only into a new presenter; a retained one still holds it.
     */
    public void attachView(BaseView view, @Nullable Bundle savedInstanceState) {
        this.view = view;
        if (!viewWasAttached) {
            viewWasAttached = true;
            if (savedInstanceState != null) {
                onRestoreInstanceState(savedInstanceState);
            }
            onViewAttachedFirstTime();
        } else {
            onViewAttachedNextTime();
        }
        onViewAttached();
    }

    /**
     * Called by the view when its widgets exist: applies the permanent elements, then the pending
     * disposable ones.
     */
    public final void showViewElements() {
        viewElementsCanBeApplied = true;
        for (Map.Entry<Object, Object> element : new ArrayList<>(permanentViewElements.entrySet())) {
            deliverViewElement(element.getKey(), element.getValue());
        }
        while (viewElementsCanBeApplied && !pendingViewElements.isEmpty()) {
            Object[] element = pendingViewElements.remove(0);
            deliverViewElement(element[0], element[1]);
        }
    }

    /**
     * Called by the view when its widgets are destroyed.
     */
    public final void hideViewElements() {
        viewElementsCanBeApplied = false;
    }

    /**
     * Called when the view instance is destroyed.
     */
    public final void detachView() {
        viewElementsCanBeApplied = false;
        onDestroy();
        view = null;
    }

    public void onViewAttached() {
    }

    public void onViewAttachedFirstTime() {
    }

    public void onViewAttachedNextTime() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Called before the view is created anew from scratch (not on a configuration change).
     */
    public void onRecreate() {
    }

    @Override
    public void onCleared() {
        super.onCleared();
        mainThreadHandler.removeCallbacksAndMessages(null);
        permanentViewElements.clear();
        pendingViewElements.clear();
    }

    @Nullable
    public DialogModel getDialogModel(DialogKey dialogKey) {
        return null;
    }

    @Nullable
    public DialogModel getDialogModel(String tag) {
        return null;
    }

    public void updatePermanentViewElement(ViewElement key, Object value) {
        putViewElement(key, value, true, true);
    }

    public void updatePermanentViewElement(String key, Object value) {
        putViewElement(key, value, true, true);
    }

    public void updateDisposableViewElement(ViewElement key) {
        putViewElement(key, null, false, false);
    }

    public void updateDisposableViewElement(String key) {
        putViewElement(key, null, false, false);
    }

    /**
     * @param toReplacePending a pending element with the same key is replaced by this one, when
     *                         only the latest value matters.
     */
    public void updateDisposableViewElement(ViewElement key, Object value, boolean toReplacePending) {
        putViewElement(key, value, false, toReplacePending);
    }

    public void updateDisposableViewElement(String key, Object value, boolean toReplacePending) {
        putViewElement(key, value, false, toReplacePending);
    }

    public final void putViewElement(final Object key, final Object value, final boolean permanent,
                                     final boolean toReplacePending) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    putViewElement(key, value, permanent, toReplacePending);
                }
            });
            return;
        }
        if (permanent) {
            permanentViewElements.put(key, value);
        }
        if (viewElementsCanBeApplied && view != null) {
            deliverViewElement(key, value);
            return;
        }
        if (permanent) {
            return;
        }
        if (toReplacePending) {
            for (Iterator<Object[]> iterator = pendingViewElements.iterator(); iterator.hasNext(); ) {
                if (iterator.next()[0].equals(key)) {
                    iterator.remove();
                }
            }
        }
        pendingViewElements.add(new Object[] { key, value });
    }

    public final void deliverViewElement(Object key, Object value) {
        if (key instanceof ViewElement) {
            view.applyViewElement((ViewElement) key, value);
        } else {
            view.applyViewElement((String) key, value);
        }
    }
}
