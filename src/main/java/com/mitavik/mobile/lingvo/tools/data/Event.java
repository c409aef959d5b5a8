package com.mitavik.mobile.lingvo.tools.data;

/**
 * Simple observer listener model
 */
public interface Event<T> {

    void notify(T observer);

}
