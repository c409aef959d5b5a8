/*
 * Shows a theme-specific legal-info HTML page from the app's assets in a WebView under the given
 * root view, and sends each link the page follows to UriUtils instead of loading it there.
 * setupViews must run before loadData, as setup does.
 */
package com.mitavik.mobile.lingvo.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavik.mobile.lingvo.app.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.UriUtils;

public class LegalInfoHelper
{
	public final Context _context;
	public final View _rootView;
	/**
	 * Null until setupViews finds the view.
	 */
	public WebView _webView;

	public LegalInfoHelper(View rootView)
	{
		_context = rootView.getContext();
		_rootView = rootView;
	}

	public void setup()
	{
		setupViews();
		loadData();
	}

	public final void setupViews()
	{
		_webView = (WebView)_rootView.findViewById(R.id.webview);
		WebSettings webSettings = _webView.getSettings();
		// Colour 0 is fully transparent, so the layout behind the WebView shows through.
		_webView.setBackgroundColor(0);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		_webView.setWebViewClient(new LocalWebViewClient());
	}

	public final void loadData()
	{
		String host = "file:///android_asset/legal_info/";
		// A theme value of x gives legal_info_x.html.
		String fileName = "legal_info_" + LingvoApplication.app().getThemeParameterValue() + ".html";
		String url = host + fileName;
		_webView.loadUrl(url);
	}

	private final class LocalWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

		// Links are opened outside of this WebView.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Context context = view.getContext();
			Uri uri = Uri.parse(url);
			UriUtils.openUri(context, uri);
			// Returning true keeps the WebView from loading the url itself.
			return true;
		}
	}
}
