/*
 * Shows the inflected forms of one heading in a WebView. newInstance packs the heading and the
 * language id into arguments, and onViewCreated reads them. The engine is asked for parallel lists
 * of form names and HTML on a long-task thread, and the two lists are joined into one page. The
 * page is posted to the UI handler, which loads it unless the view was destroyed meanwhile.
 */
package com.mitavik.mobile.lingvo.paradigms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.EngineException;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

import java.util.ArrayList;

/**
 * The inflected forms (paradigms) of a heading, as the engine gives them in HTML.
 */
public class ParadigmsFragment extends Fragment {
    private static final String KEY_HEADING = "heading";
    private static final String KEY_LANGUAGE = "language";
    private WebView webView;

    public static Fragment newInstance(String heading, LANGID language) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_HEADING, heading);
        // The language travels as its int Id and is turned back into a language with
        // Language.getById in onViewCreated.
        arguments.putInt(KEY_LANGUAGE, language.Id);
        ParadigmsFragment fragment = new ParadigmsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setBackgroundColor(0xFFFFFFFF);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String heading = requireArguments().getString(KEY_HEADING);
        final int languageId = requireArguments().getInt(KEY_LANGUAGE);
        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> forms = new ArrayList<>();
                ArrayList<String> html = new ArrayList<>();
                try {
                    Engine.getLoadedInstance().getInflectedForms(heading, Language.getById(languageId), forms, html);
                } catch (EngineException | IllegalArgumentException e) {
                    Logger.w("ParadigmsFragment", "No forms for " + heading + ": " + e);
                }
                StringBuilder builder = new StringBuilder();
                // Walks only as far as the shorter list, giving each form name, escaped, as a
                // heading over its HTML; 3 forms and 2 HTML blocks give 2 sections.
                for (int i = 0; i < forms.size() && i < html.size(); i++) {
                    builder.append("<h3>").append(TextUtils.htmlEncode(forms.get(i))).append("</h3>").append(html.get(i));
                }
                final String page = builder.length() == 0 ? null : builder.toString();
                TaskExecutor.getInstance().uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroyView clears webView, so a result that arrives after the view is
                        // gone is dropped.
                        if (webView != null) {
                            // The asset base URL lets relative references in the engine's HTML
                            // resolve to the app's assets.
                            webView.loadDataWithBaseURL("file:///android_asset/",
                                    page != null ? page : getString(R.string.label_no_translation), "text/html", "UTF-8", null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView = null;
    }
}
