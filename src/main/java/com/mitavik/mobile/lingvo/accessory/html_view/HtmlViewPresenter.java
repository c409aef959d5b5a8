/*
 * Decides what the html view shows when it first attaches. A deeplink in the intent names an asset
 * and a title resource; without one, the title and url are read from intent extras. Asset pages
 * are loaded by an HtmlAssetLoad task, and its result is passed on as HTML_DATA.
 */
package com.mitavik.mobile.lingvo.accessory.html_view;

import android.content.Intent;
import android.net.Uri;

import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class HtmlViewPresenter extends BaseActivityPresenter {
    {
        skipOnboarding();
    }

    @Override
    public HtmlViewActivity getActivity() {
        return (HtmlViewActivity) view;
    }

    @Override
    public void onViewAttachedFirstTime() {
        Uri deeplinkData = getActivity().getIntent().getData();
        if (deeplinkData == null) {
            handleIntentExtras(getActivity().getIntent());
        } else {
            updatePermanentViewElement(HtmlViewActivity.Element.TITLE, getTitle(deeplinkData));
            new HtmlAssetLoad(getAssetName(deeplinkData)) {
                @Override
                public void onCompletion(String htmlData) {
                    updatePermanentViewElement(HtmlViewActivity.Element.HTML_DATA, htmlData);
                }
            }.execute();
        }
    }

    public final String getAssetName(Uri deeplinkData) {
        String result = deeplinkData.getPath();
        if (result == null)
            throw new RuntimeException("Incorrect deeplink " + deeplinkData);
        // Drops the leading slash of the path, so a path of /help/page.html names the asset
        // help/page.html.
        return result.substring(1);
    }

    public final String getTitle(Uri deeplinkData) {
        String titleParameter = deeplinkData.getQueryParameter("titleId");
        // getIdentifier returns 0 when no string resource has that name, so a deeplink with a bad
        // titleId fails here.
        int titleId = getActivity().getResources().getIdentifier(titleParameter, "string",
                getActivity().getPackageName());
        if (titleId == 0)
            throw new RuntimeException("Incorrect title parameter " + titleParameter);
        return getActivity().getString(titleId);
    }

    public final void handleIntentExtras(Intent intent) {
        String title = intent.getStringExtra("html_view.title");
        String url = intent.getStringExtra("html_view.url");
        // Both extras are required. If either is absent, no element is updated.
        if (title == null || url == null)
            return;
        updatePermanentViewElement(HtmlViewActivity.Element.TITLE, title);
        updatePermanentViewElement(HtmlViewActivity.Element.URL, url);
    }
}
