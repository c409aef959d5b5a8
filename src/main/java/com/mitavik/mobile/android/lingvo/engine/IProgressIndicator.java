package com.mitavik.mobile.android.lingvo.engine;

/**
 * A progress indicator the translator could report to; the Java binding accepts none.
 */
public interface IProgressIndicator {
}
