package com.mitavik.mobile.lingvo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of observers; getObservers gives a copy, so observers may unregister while notified.
 */
public class Observable<T> {
    private final List<T> observers = new ArrayList<>();

    public synchronized void registerObserver(T observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(T observer) {
        observers.remove(observer);
    }

    public synchronized int getObserverCount() {
        return observers.size();
    }

    public synchronized Iterable<T> getObservers() {
        return new ArrayList<>(observers);
    }
}
