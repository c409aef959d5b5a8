/*
 * Reads an HTML fragment from the app's assets and wraps it in a full page whose stylesheet
 * matches the current theme. The class is abstract, so callers subclass it and receive the
 * finished page as the task's result.
 */
package com.mitavik.mobile.lingvo.accessory.html_view;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.tasks.LongTaskWithResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class HtmlAssetLoad extends LongTaskWithResult<String> {
    public final String assetName;

    public HtmlAssetLoad(String assetName) {
        this.assetName = assetName;
    }

    @Override
    public String obtainResult() {
        // The stylesheet href is relative, made of the theme's file name postfix plus .css, so it
        // resolves against whatever base the page is loaded with.
        return "<!DOCTYPE HTML>" +
                "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" +
                ApplicationState.getInstance().getTheme().fileNamePostfix +
                ".css\" /></head><body>" + loadTextFromAsset(assetName) + "</body></html>";
    }

    public final String loadTextFromAsset(String assetName) {
        try {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(LingvoApplication.getContext()
                    .getAssets().open(assetName)), 8 * 1024)) {
                String line;
                StringBuilder result = new StringBuilder();
                // readLine drops line terminators, so lines are joined directly: a line a followed
                // by a line b becomes ab.
                while ((line = reader.readLine()) != null)
                    result.append(line);
                return result.toString();
            }
        } catch (IOException e) {
            // If the asset can't be read, the localized error text becomes the page body instead
            // of an exception being thrown.
            return LingvoApplication.getContext().getString(R.string.textAssetReadError);
        }
    }
}
