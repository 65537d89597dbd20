/*
 * loadURL must be set before the activity starts, since onCreate reads it once; Game_Is_EnterWeb
 * is raised in onCreate and lowered in onDestroy, so it spans the whole life of the page.
 */
package com.talvilin.crystal.utils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvilin.crystal.configuration.TalviLinConfig;

/** Shows the page loadURL in a WebView; while it is open the game does not exit. */
public class TalvilinOpenURL extends Activity {
	public static String loadURL = "";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TalviLinConfig.Game_Is_EnterWeb = true;
		webView = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(loadURL);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the page only when no history is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super, so the flag drops however the page ends, by back, finish or the
		// system destroying it.
		TalviLinConfig.Game_Is_EnterWeb = false;
		super.onDestroy();
	}
}
