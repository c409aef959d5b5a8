/*
 * Shows a web page in a WebView with JavaScript, zoom and a progress bar, taking the URL from the
 * intent's data, else from saved state or a url extra. Only http and https URLs are loaded, and
 * only on first creation; links with other schemes are handed to an ACTION_VIEW intent. Any
 * JavaScript console message stops the page, reopens its URL outside this activity and finishes
 * it, and Back steps through the WebView history before leaving.
 */
package com.mitavik.mobile.push.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mitavik.mobile.push.R;
import com.mitavik.mobile.push.ui.base.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public final class WebsiteActivity extends BaseActivity {
	private WebView _webView;
	private ProgressBar _progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String locationDataString = getIntent().getDataString();
		// When intent data is present, its data string is kept and saved state is ignored.
		if( !initialize() ) {
			if( savedInstanceState != null ) { // recreation of Activity
				locationDataString = savedInstanceState.getString( "url" );
			} else if( locationDataString == null ) {
				locationDataString = getIntent().getStringExtra( "url" );
			}
			// A missing URL is only logged; the activity still shows an empty WebView.
			if( locationDataString == null ) {
				// nothing to show: only report it
				Log.e(WebsiteActivity.class.getSimpleName(), "Initialization failed");
			}
		}
		setContentView(R.layout.website_view);
		setupViews();
		// On recreation nothing is loaded here.
		if( savedInstanceState == null ) {
			if( !TextUtils.isEmpty(locationDataString) ) {
				loadData(locationDataString);
			}
		}
        getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private boolean initialize() {
		return (getIntent().getData() != null);
	}
	
	private void setupViews() {
		_webView = (WebView) findViewById(R.id.webview);
		_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		_webView.setHorizontalScrollbarOverlay(true);
		_webView.setVerticalScrollbarOverlay(true);
		final WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		_webView.setWebViewClient( new LocalWebViewClient() );
		_webView.setWebChromeClient( new LocalWebChromeClient() );
		_progress = (ProgressBar)findViewById( R.id.progressBar);
		_progress.setMax(100);
		_progress.setProgress(0);
	}
	
	private void loadData(String locationDataString) {
		if( isWebUrl(locationDataString) ) {
			this._webView.loadUrl(locationDataString);
		} else {
			Log.e(WebsiteActivity.class.getSimpleName(), "Unsupported url: " + locationDataString);
		}
	}

	private static boolean isWebUrl(String url) {
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}
	
	private final class LocalWebChromeClient extends WebChromeClient {

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.e(WebsiteActivity.class.getSimpleName(), "LocalWebChromeClient.onConsoleMessage(" + message + ", " + lineNumber + ", " + sourceID + ")");
			super.onConsoleMessage(message, lineNumber, sourceID);
			// The current URL is passed to openUri, so another activity handling ACTION_VIEW shows
			// it while this one closes.
			String url = _webView.getUrl();
			_webView.stopLoading();
			openUri(WebsiteActivity.this,Uri.parse(url));
			WebsiteActivity.this.finish();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Re-shows the bar when a new load starts after it was hidden: a value of 30 shows it
			// at 30, and 100 sets 100 then hides it.
			if( newProgress < 100 && _progress.getVisibility() ==  View.GONE ) {
				_progress.setVisibility(View.VISIBLE);
			}
			_progress.setProgress(newProgress);
			if( newProgress == 100 ) {
				_progress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Navigates to the parent activity declared in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	@Override
	public void onBackPressed() {
		if( _webView.canGoBack() ) {
			_webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns true only when an activity accepted the ACTION_VIEW intent; a null uri or no
	 * matching handler gives false.
	 */
	public static boolean openUri(Context context, Uri uri) {
		boolean result = false;
		if( uri != null ) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri );
			try {
				context.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
				Log.e(WebsiteActivity.class.getSimpleName(), "Can't start activity: " + intent.toString() );
			}
		}
		return result;
	}

	private final class LocalWebViewClient extends WebViewClient {

		public LocalWebViewClient() {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Toggles the window's indeterminate progress indicator, separate from _progress, for
			// the length of each page load.
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Returning true in every case keeps the WebView from loading on its own: web URLs are
			// loaded into this view explicitly, other non-null URLs go to openUri, and null is
			// ignored.
			if( isWebUrl(url) ) {
				view.loadUrl(url);
			} else if( url != null ) {
				openUri(WebsiteActivity.this, Uri.parse(url));
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
}
