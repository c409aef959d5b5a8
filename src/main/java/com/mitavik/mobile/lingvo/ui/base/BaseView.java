package com.mitavik.mobile.lingvo.ui.base;

/**
 * View side of the presenter/view pair: an activity, a fragment or a dialog holding a presenter
 * of the given type and applying the view elements the presenter sends.
 */
public interface BaseView<P extends BasePresenter> {

    P getPresenter();

    Class<? extends P> getPresenterType();

    void applyViewElement(ViewElement key, Object value);

    void applyViewElement(String key, Object value);
}
