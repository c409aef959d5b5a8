/*
 * Shows either bundled HTML or a remote page in a web view, driven by the presenter through
 * applyViewElement. HTML_DATA loads markup, TITLE sets the title, and URL loads an address with
 * JavaScript on and a progress bar. By default every link the page follows is handed to the
 * presenter to open outside the app. Loading a URL swaps in a client that keeps navigation inside
 * the view and only tracks progress. The up button steps back through web history before leaving
 * the screen.
 */
package com.mitavik.mobile.lingvo.accessory.html_view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.base.CustomWebView;
import com.mitavik.mobile.lingvo.ui.base.RestorationAction;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

public final class HtmlViewActivity extends BaseActivity {
    public CustomWebView customWebView;

    public ProgressBar progressBar;

    @Override
    public HtmlViewPresenter getPresenter() {
        return (HtmlViewPresenter) presenter;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return HtmlViewPresenter.class;
    }

    @Override
    public void applyViewElement(ViewElement viewElement, Object data) {
        if (viewElement instanceof Element)
            switch ((Element) viewElement) {
                case HTML_DATA:
                    // The css asset folder path is passed along with the markup, which carries a
                    // relative stylesheet link.
                    customWebView.loadData("file:///android_asset/css/", (String) data);
                    break;
                case TITLE:
                    setTitle((String) data);
                    break;
                case URL:
                    // This client replaces the one set in onCreate. Links on a loaded URL then
                    // open inside the view and build the history that onUpButtonClick walks back
                    // through.
                    customWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onLoadResource(WebView view, String url) {
                            // The bar is shown only while the page reports less than 100 percent.
                            // Each resource load pushes the current progress to the bar.
                            if (view.getProgress() < 100)
                                progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(view.getProgress());
                            super.onLoadResource(view, url);
                        }


                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The bar is made invisible rather than gone, so it keeps its space
                            // and the layout doesn't shift when it reappears.
                            progressBar.setVisibility(View.INVISIBLE);
                            super.onPageFinished(view, url);
                        }


                    });


                //noinspection SetJavaScriptEnabled
                customWebView.getSettings().setJavaScriptEnabled(true);
                customWebView.loadUrl((String) data);
                break;

                default:
                    throw new IllegalArgumentException("Not handled view element " + viewElement);
            }
        else
            super.applyViewElement(viewElement, data);
    }

    @Override
    public void onUpButtonClick() {
        // Goes back through pages visited in the web view first. Up leaves the screen only when
        // there is no history left.
        if (customWebView.canGoBack())
            customWebView.goBack();
        else
            super.onUpButtonClick();
    }

    @Override
    public RestorationAction getRestorationAction() {
        return RestorationAction.KEEP_AS_IS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        setContentView(R.layout.activity_html_view);
        showUpIcon();
        customWebView = (CustomWebView) findViewById(R.id.webView);
        // This client stays in place until a URL element arrives. The progress bar starts hidden.
        customWebView.setWebViewClient(new CustomWebViewClient());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public enum Element implements ViewElement {
        HTML_DATA,
        URL,
        TITLE
    }

    public final class CustomWebViewClient extends WebViewClient {
        private CustomWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading the link itself.
            getPresenter().openUrlOutsideApplication(url);
            return true;
        }
    }
}
