/*
 * Empty marker interface, accepted as a key by applyViewElement.
 */
package com.mitavik.mobile.lingvo.ui.base;

public interface ViewElement {}
