/*
 * Shows a web page in an in-app WebView with a progress bar, back navigation through the page
 * history and an up button. The start URL comes from the intent data; without data it comes from
 * the saved state or, failing that, a "url" extra. Only http or https addresses are ever loaded,
 * including links followed inside the page. On recreation the saved WebView state is restored, and
 * the URL is reloaded only when that fails.
 */
package com.mitavik.mobile.lingvo.push;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardActivity;
import com.mitavik.mobile.lingvo.market.R;

public final class WebsiteActivity extends ClipboardActivity {

  /**
   * Assigned in setupViews, which onCreate calls before restoring or loading, so the other methods
   * can rely on it once the activity is created.
   */
  public WebView _webView;
  public ProgressBar _progress;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String initialURL = getIntent().getDataString();
    if (!initialize()) {
      // Fall back to the saved state, then to the intent extra
      if (savedInstanceState != null) {
        // After recreation the URL saved by onSaveInstanceState wins over the extra, and it may be
        // null if the WebView had none.
        initialURL = savedInstanceState.getString("url");
      } else if (initialURL == null) {
        initialURL = getIntent().getStringExtra("url");
      }
      if (initialURL == null) {
        Log.e("WebsiteActivity", "Initialization failed");
      }
    }
    setContentView(R.layout.website_view);
    setupViews();
    // The URL is loaded on first creation. After recreation the saved WebView state is restored,
    // and the URL is loaded only when that fails.
    if ((savedInstanceState == null || _webView.restoreState(savedInstanceState) == null)
        && !TextUtils.isEmpty(initialURL)) {
      loadData(initialURL);
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (_webView != null) {
      _webView.saveState(outState);
      // Stored under the same "url" key that onCreate reads back when the intent carries no data.
      outState.putString("url", _webView.getUrl());
    }
  }

  /**
   * True when the intent carries a data URI; onCreate uses it only to decide whether to look for a
   * fallback URL.
   */
  public final boolean initialize() {
    Uri data = getIntent().getData();
    return data != null;
  }

  public final void setupViews() {
    _webView = (WebView) findViewById(R.id.webview);
    _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    _webView.setHorizontalScrollbarOverlay(true);
    _webView.setVerticalScrollbarOverlay(true);
    WebSettings settings = _webView.getSettings();
    // JavaScript is on so pages can run scripts, file access is off, and the zoom settings and
    // wide viewport let the user scale the page.
    settings.setJavaScriptEnabled(true);
    settings.setAllowFileAccess(false);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setUseWideViewPort(true);
    _webView.setWebViewClient(new LocalWebViewClient());
    _webView.setWebChromeClient(new LocalWebChromeClient());

    _progress = (ProgressBar) findViewById(R.id.progressBar);
    // The 0 to 100 range matches the progress values LocalWebChromeClient receives.
    _progress.setMax(100);
    _progress.setProgress(0);
  }

  public final void loadData(String url) {
    // isNetworkUrl accepts only http and https, so for example a file: or javascript: URL is
    // logged and never loaded.
    if (!URLUtil.isNetworkUrl(url)) {
      Log.e("WebsiteActivity", "Unsupported URL scheme: " + url);
      return;
    }
    _webView.loadUrl(url);
  }

  private final class LocalWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view,
                              String url,
                              Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Shows the window's indeterminate progress indicator while a page loads; onPageFinished
      // hides it.
      setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onPageFinished(WebView view,
                               String url) {
      super.onPageFinished(view, url);
      setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Each http or https link the page follows loads in this same WebView instead of being handed
     * to another app; other links are ignored.
     */
    public boolean shouldOverrideUrlLoading(WebView view,
                                            String url) {
      // Returning true stops the WebView from loading the link itself, so loadData's scheme check
      // applies to every followed link.
      loadData(url);
      return true;
    }

    @Override
    public void onReceivedError(WebView view,
                                int errorCode,
                                String description,
                                String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }


  private final class LocalWebChromeClient extends WebChromeClient {

    @Override
    public void onConsoleMessage(String message,
                                 int lineNumber,
                                 String sourceId) {
      Log.e("WebsiteActivity", "LocalWebChromeClient.onConsoleMessage(" + message + ", " + lineNumber +
          ", " + sourceId + ")");
      super.onConsoleMessage(message, lineNumber, sourceId);
    }

    @Override
    public void onProgressChanged(WebView view,
                                  int progress) {

      // Example: progress 30 on a hidden bar shows it and sets 30; progress 100 sets 100 and hides
      // it, and the next page's first value under 100 shows it again.
      if (progress < 100 && _progress.getVisibility() == ProgressBar.GONE) {
        _progress.setVisibility(ProgressBar.VISIBLE);
      }
      _progress.setProgress(progress);
      if (progress == 100) {
        _progress.setVisibility(ProgressBar.GONE);
      }

      super.onProgressChanged(view, progress);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home button navigates to the parent activity instead of stepping through the page
        // history.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Back steps through the WebView's history first and leaves the activity only when there is no
    // earlier page.
    if (_webView.canGoBack()) {
      _webView.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
