/*
 * Builds a card screen in code: a vertical layout with a hidden paradigms button above a WebView.
 * Once the view exists, a long background task asks the loaded engine for the heading's card
 * document and appends each dictionary's article as HTML. It can also record the heading in the
 * history and checks whether inflected forms exist. The result is posted to the UI thread, which
 * shows the page or a no-translation message and reveals the button. Arguments are set only by
 * newInstance and carry the heading, direction and dictionary, including across re-creation.
 */
package com.mitavik.mobile.lingvo.card;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.EngineException;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.LingvoUriUtils;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;

/**
 * The full card of a heading: every article of the engine's card document in a WebView. Links
 * go to the activity (OnCardRequestListener); a button asks it for the inflected forms.
 */
public class CardFragment extends Fragment {
    /**
     * Implemented by the host activity; a button tap does nothing when the activity does not
     * implement it.
     */
    public interface ParadigmsRequestListener {
        void onParadigmsRequest(String heading, LANGID languageId);
    }

    /**
     * Argument keys, read back by getHeading, getDirection and the loading task.
     */
    private static final String KEY_HEADING = "heading";
    private static final String KEY_DIRECTION = "direction";
    private static final String KEY_DICTIONARY = "dictionary";
    private static final String KEY_EXAMPLES = "examples";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_USER = "user";
    /**
     * Cards opened by the user since the screen last cleared the count.
     */
    private static int numOpenCards;
    /**
     * Both views are created in onCreateView and nulled in onDestroyView. The posted UI step
     * checks webView for null, so a result that arrives after the view is gone is dropped.
     */
    private WebView webView;
    private Button paradigmsButton;

    /**
     * The count is static and shared by all instances; only onCreate increments it.
     */
    public static void clearNumOpenCards() {
        numOpenCards = 0;
    }

    /**
     * showExamples: articles with their examples; addToHistory: the heading goes to the history;
     * userInitiated: the user opened the card.
     */
    public static CardFragment newInstance(String heading, CLanguagePair direction, String dictionary,
                                           boolean showExamples, boolean addToHistory, boolean userInitiated) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_HEADING, heading);
        // Stored with putSerializable; getDirection casts it back to CLanguagePair.
        arguments.putSerializable(KEY_DIRECTION, direction);
        arguments.putString(KEY_DICTIONARY, dictionary);
        arguments.putBoolean(KEY_EXAMPLES, showExamples);
        arguments.putBoolean(KEY_HISTORY, addToHistory);
        arguments.putBoolean(KEY_USER, userInitiated);
        CardFragment fragment = new CardFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public Uri getArticleUri() {
        // Encodes the same heading, direction and dictionary that the card loads, using the
        // utils-package encoder.
        return com.mitavik.mobile.lingvo.utils.LingvoUriUtils.encodeArticleUri(getHeading(), getDirection(), requireArguments().getString(KEY_DICTIONARY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counts only a fresh creation of a user-opened card. A non-null savedInstanceState means
        // re-creation, so rotating the screen does not count the same card twice.
        if (savedInstanceState == null && requireArguments().getBoolean(KEY_USER)) {
            numOpenCards++;
            Logger.d("CardFragment", "Cards opened by the user: " + numOpenCards);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        paradigmsButton = new Button(context);
        paradigmsButton.setText(R.string.label_paradigms);
        // Stays hidden until the background check finds inflected forms.
        paradigmsButton.setVisibility(View.GONE);
        paradigmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof ParadigmsRequestListener) {
                    ((ParadigmsRequestListener) getActivity()).onParadigmsRequest(getHeading(), getDirection().HeadingsLangId);
                }
            }
        });
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating. handleLink returns false only
                // when the host cannot take card requests, and then the WebView loads the URL
                // itself.
                return handleLink(Uri.parse(url));
            }
        });
        layout.addView(paradigmsButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the WebView fill whatever vertical space the button
        // leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = requireArguments();
        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @Override
            public void run() {
                final StringBuilder html = new StringBuilder();
                boolean hasParadigms = false;
                try {
                    // An EngineException or IllegalArgumentException ends the try at that step and
                    // is only logged. Any HTML gathered before the failure is still shown, and
                    // hasParadigms stays false unless its check already completed.
                    Engine engine = Engine.getLoadedInstance();
                    TranslationRequest request = new TranslationRequest(new TranslationDirection(getDirection()), getHeading(), arguments.getString(KEY_DICTIONARY));
                    // The loop selects each dictionary in turn and then reads its article. It runs
                    // under the engine's monitor so that other code synchronizing on the same
                    // engine cannot interleave with this sequence.
                    synchronized (engine) {
                        ICardDocument card = engine.getTranslation(request);
                        // A null card leaves html empty. A document with 3 dictionaries appends 3
                        // articles, in index order 0, 1, 2.
                        for (int i = 0; card != null && i < card.DictionaryCount(); i++) {
                            card.SelectDictionary(i);
                            html.append(card.GetArticleAsHtml(arguments.getBoolean(KEY_EXAMPLES), true));
                        }
                    }
                    // Only a heading that produced at least one article goes to the history.
                    if (arguments.getBoolean(KEY_HISTORY) && html.length() > 0) {
                        engine.addToTranslationHistory(request.text, request.direction, request.dictionaryName);
                    }
                    hasParadigms = engine.inflectedFormsExist(request.text, request.direction.sourceLanguage);
                } catch (EngineException | IllegalArgumentException e) {
                    Logger.w("CardFragment", "No card for " + getHeading() + ": " + e);
                }
                // Copied to a final local so the UI runnable can read it.
                final boolean showParadigms = hasParadigms;
                TaskExecutor.getInstance().uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed between posting and running, because
                        // onDestroyView nulls this field.
                        if (webView == null) {
                            return;
                        }
                        String page = html.length() > 0 ? html.toString() : getString(R.string.label_no_translation);
                        // The asset base URL lets relative references in the article HTML resolve
                        // against the app's assets.
                        webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
                        paradigmsButton.setVisibility(showParadigms ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView = null;
        paradigmsButton = null;
    }

    /**
     * Links are checked in order: sound links first, then references, and anything else goes out
     * as a URL. A sound or reference link that fails to decode is dropped, but the method still
     * returns true, so the WebView does not load it.
     */
    private boolean handleLink(Uri uri) {
        if (!(getActivity() instanceof OnCardRequestListener)) {
            return false;
        }
        OnCardRequestListener listener = (OnCardRequestListener) getActivity();
        if (LingvoUriUtils.uriIsSound(uri)) {
            SoundRequest sound = LingvoUriUtils.decodeSoundUri(uri);
            if (sound != null) {
                listener.onSoundRequest(sound.soundName, sound.soundEntryName);
            }
        } else if (LingvoUriUtils.uriIsReference(uri)) {
            TranslationRequest reference = LingvoUriUtils.decodeReferenceUri(uri);
            if (reference != null) {
                listener.onArticleRequest(reference.text, reference.direction.languagePair, reference.dictionaryName);
            }
        } else {
            listener.onUrlRequest(uri);
        }
        return true;
    }

    private String getHeading() {
        return requireArguments().getString(KEY_HEADING);
    }

    private CLanguagePair getDirection() {
        return (CLanguagePair) requireArguments().getSerializable(KEY_DIRECTION);
    }
}
