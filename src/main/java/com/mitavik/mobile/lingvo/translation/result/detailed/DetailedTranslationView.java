/*
 * Shows a detailed translation card inside a WebView that loads a themed HTML page from the app
 * assets and talks to it through three JavaScript bridges. Java pushes articles to the page with
 * javascript: URLs, and the page calls back to fetch article titles, brief translations and
 * abbreviations, and to report load completion. Link clicks in the page are routed to the
 * translation manager instead of being navigated. Scroll and search positions are saved by the
 * owner and restored after rotation or resizing. Search restoring is a small state machine driven
 * by asynchronous find results, with scrolling and redrawing suppressed until the saved match is
 * reached.
 */
package com.mitavik.mobile.lingvo.translation.result.detailed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavik.mobile.lingvo.KeepElement;
import com.mitavik.mobile.lingvo.accessory.popup.management.Event;
import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.LingvoUriUtils;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;
import com.mitavik.mobile.lingvo.ui.base.CustomWebView;

import java.util.Collections;
import java.util.Map;

/**
 * Custom WebView
 */
public final class DetailedTranslationView extends CustomWebView {
    /**
     * Fixed at construction from the current theme, so a theme change only takes effect in a newly
     * created view; jumpToArticle appends a fragment to this same URL.
     */
    public final String CARD_URL = "file:///android_asset/card/base_" + ApplicationState.getInstance().getTheme().fileNamePostfix + ".html";
    public final ArticleController articleController = new ArticleController();
    public final CardController cardController = new CardController();
    /**
     * Registered as the "logger" bridge in setupView, so page scripts can write verbose log lines.
     */
    public final Logg logger = new Logg();
    /**
     * Content height captured by startTrackingContentLoad; contentIsLoaded compares against it.
     */
    public int initialContentHeight;
    public View wholeView;
    // used to restore the position after turning
    public int verticalScrollPosition;
    // used to restore the position if the size of textView is changed
    public float relativeVerticalScrollPosition;
    // when true, the size of textView is changed (even if it slightly changes)
    public boolean contentSizeIsChanged = false;
    public DetailedTranslationPresenter.TranslationManager translationManager;
    public LoadObserver loadObserver;
    public SearchObserver searchObserver;

    // for the correct successive search of occurrences (without animation)
    public int currentMatchNumber;
    // temporarily set to true, as the text in the screen changes (for search fixes)
    public boolean toLockScrolling = false;
    // for freeze instead of blanking (for search fixes)
    public boolean toFreezeScreen = false;

    // fix update logic: first, we do a test search (to get the desired match number), then move to its location
    public SearchMode searchMode = SearchMode.COMMON;

    /**
     * Search setup runs after view setup, and it leaves searchMode as RESTORING, so the first find
     * result is handled as a restore rather than a fresh search.
     */
    public DetailedTranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
        setupSearch();
    }

    @Override
    public void computeScroll() {
        // While locked, pending fling or animated scroll steps are dropped so the position set by
        // search restoring is not moved.
        if (toLockScrolling) {
            return;
        }
        super.computeScroll();
    }

    @Override
    public void invalidate() {
        // While frozen, redraw requests are ignored and the last drawn frame stays on screen
        // during the findNext hops.
        if (toFreezeScreen) {
            return;
        }
        super.invalidate();
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (toLockScrolling) {
            return false;
        }
        // The result of the superclass call is discarded; false is returned whether or not
        // scrolling is locked.
        super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (toLockScrolling) {
            return;
        }
        super.scrollTo(x, y);
    }

    public void addArticle(String uniqueArticleTag, String articleTitle, int highlightedOffset) {
        // The title is stored before the page is told about the tag, so the page's getArticle call
        // for this tag finds the entry.
        articleController.addArticle(uniqueArticleTag, articleTitle);
        // Both values are inserted inside single quotes, and the int offset reaches the script as
        // a quoted string.
        loadUrl(String.format("javascript:addArticle('%s', '%s')", uniqueArticleTag, highlightedOffset));
    }

    public float calculateRelativeVerticalScrollPosition() {
        // Float division, because the pixel height is a float; for example scrollY 600 with 2000
        // px of content and an 800 px view gives 0.5.
        return getScrollY() / (getContentHeightInPixels() - getHeight());
    }

    public boolean contentIsLoaded() {
        // Any change from the height recorded by startTrackingContentLoad counts as loaded, so
        // that method must run before loading starts.
        return getContentHeight() != initialContentHeight;
    }

    public void jumpToArticle(int articleIndex) {
        loadUrl(CARD_URL + "#" + articleIndex);
    }

    public void load() {
        loadUrl(CARD_URL);
    }

    public void removeSearch() {
        clearMatches();
    }

    public void restoreSearch(String text) {
        // recovery of search position in two stages - due to the work of the API
        searchMode = SearchMode.RESTORING;
        // Scrolling stays locked after the restore finishes until the user next touches the view,
        // which the listener set in complete handles.
        toLockScrolling = true;
        findAllAsync(text);
    }

    // difficulty: scrollY and relativeVerticalScrollPosition can be choosed when the screen is turned through the orientation
    // when switching tabs, scrollY and scroll ratio will also be different (due to the fact that textView is expanding)
    public void restoreVerticalScrollPosition() {
        if (contentSizeIsChanged) {
            // content size is changed - we must restore position considering scrollY "ratio" (relative to markup)
            scrollTo(0, Math.round((getContentHeightInPixels()  - getHeight()) * relativeVerticalScrollPosition));
        } else {
            // Both branches go through the overridden scrollTo, so nothing moves while scrolling
            // is locked.
            scrollTo(0, verticalScrollPosition);
        }
    }

    public void setContentSizeIsChanged(boolean value) {
        contentSizeIsChanged = value;
    }

    public void setLoadObserver(LoadObserver loadObserver) {
        this.loadObserver = loadObserver;
    }

    public void setRelativeVerticalScrollPosition(float scrollPercent) {
        this.relativeVerticalScrollPosition = scrollPercent;
    }

    public void setSearchObserver(SearchObserver searchObserver) {
        this.searchObserver = searchObserver;
    }

    public void setTranslationManager(DetailedTranslationPresenter.TranslationManager manager) {
        translationManager = manager;
    }

    public void setVerticalScrollPosition(int offset) {
        verticalScrollPosition = offset;
    }

    public void setWholeView(View wholeView) {
        this.wholeView = wholeView;
    }

    public void startTrackingContentLoad() {
        initialContentHeight = getContentHeight();
    }

    public void unlockScrolling() {
        toLockScrolling = false;
    }

    /**
     * wholeView is dereferenced without a null check, so setWholeView must be called before any
     * find result arrives.
     */
    public final void complete(int currentMatch, int totalMatches) {
        if (searchObserver != null) {
            searchObserver.onResult(currentMatch, totalMatches);
        }
        // the process of search position resuming has ended, return to previous state
        toFreezeScreen = false;
        wholeView.setVisibility(VISIBLE);

        // unlock scrolling on the next touch
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                unlockScrolling();
                return false;
            }
        });
    }

    private float getContentHeightInPixels() {
        // getContentHeight is in CSS pixels, so it is scaled by screen density and the view's
        // vertical scale; for example 1000 * 2.0 * 1.0 = 2000 px.
        return getContentHeight() * getResources().getDisplayMetrics().density * getScaleY();
    }

    public final void setupSearch() {
        searchMode = SearchMode.RESTORING;
        setFindListener(new FindListener() {
            @Override
            public void onFindResultReceived(int currentMatch, int totalMatches, boolean isDoneCounting) {
                // Intermediate results are ignored; only the final count for each find step moves
                // the state machine.
                if (!isDoneCounting) {
                    return;
                }

                switch (searchMode) {
                    case COMMON:
                        currentMatchNumber = currentMatch;
                        complete(currentMatch, totalMatches);
                        break;
                    case RESTORING:
                        toFreezeScreen = true;
                        // A saved index of zero is already selected after findAllAsync, and an
                        // index at or past the new total cannot be reached, for example after the
                        // text changed.
                        if (currentMatchNumber == 0 || currentMatchNumber >= totalMatches) {
                            // the saved match is the first one or no longer exists - nothing to move
                            searchMode = SearchMode.COMMON;
                            complete(currentMatch, totalMatches);
                        } else {
                            // move from the initial match to the saved one
                            searchMode = SearchMode.RESTORING_SELECTION;
                            // Picks the shorter direction, since findNext wraps around: with 10
                            // matches, saved index 3 takes three forward steps, and saved index 8
                            // takes two backward steps (0 to 9 to 8).
                            if (currentMatchNumber <= totalMatches - currentMatchNumber - 1) {
                                // the current match is in the beginning part, move to it forward
                                for (int i = 0; i < currentMatchNumber; i++) {
                                    findNext(true);
                                }
                            } else {
                                // the current match is in the final part, move to it backward
                                for (int i = totalMatches; i > currentMatchNumber; i--) {
                                    findNext(false);
                                }
                            }
                            // findNext reports results asynchronously, so they arrive after this
                            // assignment and are handled by the RESTORING_SCROLL branch.
                            searchMode = SearchMode.RESTORING_SCROLL;
                        }
                        break;
                    case RESTORING_SCROLL:
                        // finish once the saved match is reached
                        if (currentMatchNumber == currentMatch) {
                            searchMode = SearchMode.COMMON;
                            complete(currentMatch, totalMatches);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public final void setupView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The bridge names are the global object names the card page uses to call into these
        // controllers.
        addJavascriptInterface(articleController, "articleController");
        addJavascriptInterface(cardController, "cardController");
        addJavascriptInterface(logger, "logger");

        setWebChromeClient(new CustomWebChromeClient());
        setWebViewClient(new CustomWebViewClient());

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // when long touch, dispatch a left shift key press (for action mode)
                KeyEvent shiftEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
                // Returning false lets the default long-click handling run after the shift key
                // event is sent.
                shiftEvent.dispatch(v);
                return false;
            }
        });
        setLongClickable(true);
    }

    public interface LoadObserver {
        void onCompletion();
    }

    public interface SearchObserver {
        void onResult(int currentMatch, int totalMatches);
    }

    @KeepElement
    @SuppressWarnings("unused")
    public final class ArticleController {
        /**
         * Synchronized because the page calls bridge methods on a WebView background thread while
         * addArticle runs on the caller's thread.
         */
        public final Map<String, String> articles = Collections.synchronizedMap(new ArrayMap<String, String>());

        private ArticleController() {}

        public final void addArticle(String uniqueArticleTag, String articleTitle) {
            // put replaces an existing title for the same tag and returns the old one, which is
            // then only logged.
            String text = articles.put(uniqueArticleTag, articleTitle);
            if (text == null) {
                // article added successfully
                return;
            }
            Logger.w("ArticleController", "Article already exists (" + uniqueArticleTag + "): " + text);
        }

        @JavascriptInterface
        @KeepElement
        public String getArticle(String articleName) {
            return articles.get(articleName);
        }

        @JavascriptInterface
        @KeepElement
        public String getMiniCard(String word, int dictionaryId, String languageCode) {
            // Needs setTranslationManager to have been called before the page asks for a mini
            // card.
            String translation = translationManager.getBriefTranslation(word, dictionaryId, languageCode);
            // The popup event fires only for a real result, neither null nor the localized "word
            // not found" label.
            if (translation != null && !getContext().getString(R.string.labelWordNotFound).equals(translation)) {
                PopupManagers.getInstance().invoke(Event.INTERNAL_BRIEF_TRANSLATION_VIEWED);
            }
            return translation;
        }

        @JavascriptInterface
        @KeepElement
        public String translateAbbreviation(String abbreviation, String languageCode) {
            String translation = translationManager.getAbbreviationValue(abbreviation, languageCode);
            // Null and empty results both skip the popup event.
            if (!TextUtils.isEmpty(translation)) {
                PopupManagers.getInstance().invoke(Event.ABBREVIATION_VIEWED);
            }
            return translation;
        }
    }

    @KeepElement
    @SuppressWarnings("unused")
    public final class CardController {
        private CardController() {}

        @JavascriptInterface
        @KeepElement
        public void complete() {
            // Called by the page script when the card has finished building; with no observer set
            // it does nothing.
            if (loadObserver != null) {
                loadObserver.onCompletion();
            }
        }

        @JavascriptInterface
        @KeepElement
        public String getLoadingText() {
            // Lets the page show the localized loading label while the card content is built.
            return getContext().getString(R.string.labelLoadingTranslation);
        }
    }

    @KeepElement
    @SuppressWarnings("unused")
    public static class Logg {
        private Logg() {}

        @JavascriptInterface
        @KeepElement
        public void verbose(String text) {
            // Page text goes to the app log with the fixed tag "Logg".
            Logger.v("Logg", text);
        }
    }

    public final class CustomWebChromeClient extends WebChromeClient {
        private CustomWebChromeClient() {}

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // write all console messages to a file
            FileUtils.logErrorInFile("Card", consoleMessage.sourceId() + " "
                    + consoleMessage.lineNumber()
                    + " " + consoleMessage.messageLevel().name()
                    + " " + consoleMessage.message());
            // Returning true marks the message as handled by this client.
            return true;
        }
    }

    public final class CustomWebViewClient extends WebViewClient {
        private CustomWebViewClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            // Requires translationManager to be set before the card page finishes loading.
            translationManager.onLoadCompleted();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Reference links are checked before sound links, and any other link goes to the
            // manager as a plain URI.
            if (LingvoUriUtils.uriIsReference(uri)) {
                // reference - open the translation
                TranslationRequest request = LingvoUriUtils.decodeReferenceUri(uri);
                if (request != null) {
                    translationManager.onDetailedTranslationRequest(request);
                } else {
                    // if the query is null - only log it
                    Logger.w("CardView", "Article request failed");
                }
            } else if (LingvoUriUtils.uriIsSound(uri)) {
                // sound - audio
                SoundRequest request = LingvoUriUtils.decodeSoundUri(uri);
                if (request != null) {
                    translationManager.onSoundRequest(request);
                } else {
                    // if the query is null - only log it
                    Logger.w("CardView", "Sound request failed");
                }
            } else {
                // other uri - pass it to the manager
                translationManager.onUriRequest(uri);
            }
            // Every URL is handled here, so the WebView itself never leaves the card page.
            return true;
        }
    }

    /**
     * RESTORING_SELECTION is held only while the findNext loop runs; the listener has no branch
     * for it, so a result seen in that mode is ignored.
     */
    public enum SearchMode {COMMON, RESTORING, RESTORING_SELECTION, RESTORING_SCROLL}
}
