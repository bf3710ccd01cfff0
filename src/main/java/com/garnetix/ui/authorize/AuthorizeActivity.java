/*
 * Runs a web authorization flow in a JavaScript-enabled WebView built in code, loading the URL and
 * platform name passed as intent extras. The WebViewClient shows a cancelable progress dialog
 * while each page loads and watches navigations for the success URL, from which it cuts the access
 * token. Success, load errors and back on the first page all end in postAuthorizeEvent, which
 * posts an AuthorizeEvent on the SdkCore event bus, dismisses the dialog and finishes. Start and
 * stop are forwarded to the GarnetixPlatform singleton.
 */
package com.garnetix.ui.authorize;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.event.exevent.AuthorizeEvent;

public class AuthorizeActivity extends Activity
{

	public Context context;
	public String platformName;
	public WebView webView;
	public Dialog loadingDialog;

	public static void postAuthorizeEvent(AuthorizeActivity activity, int status, String accessToken)
	{
		activity.postAuthorizeEvent(status, accessToken);
	}

	public static void dismissLoading(AuthorizeActivity activity)
	{
		activity.dismissLoading();
	}

	public static WebView getWebView(AuthorizeActivity activity)
	{
		return activity.webView;
	}

	@Override
	public void onBackPressed()
	{
		// Back first walks the WebView history; only on the first page does it end the flow with a
		// CANCEL event.
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			postAuthorizeEvent(AuthorizeEvent.CANCEL, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		Intent intent = getIntent();
		platformName = intent.getStringExtra("PlatformName");
		String authorizeURL = intent.getStringExtra("AuthorizeURL");
		LinearLayout privateLayout = new LinearLayout(this);
		privateLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				dismissLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);

				showLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Logger.info("onReceivedError : " + errorCode + " , " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// An error reported here ends the whole flow with ERROR, not just the failing
				// page.
				postAuthorizeEvent(AuthorizeEvent.ERROR, null);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// the success URL carries the access token, so it is not logged in full
				Logger.info("shouldOverrideUrlLoading : " + (url.startsWith("fbconnect://success") ? "fbconnect://success" : url));
				if (url.startsWith("fbconnect://success"))
				{
					try
					{
						int start = url.lastIndexOf("access_token=");
						if (start < 0)
						{
							throw new IllegalArgumentException("no access token");
						}
						int end = url.indexOf("&", start);
						String accessToken = url.substring(start + 13, end < 0 ? url.length() : end);
						postAuthorizeEvent(AuthorizeEvent.SUCCESS, accessToken);
					}
					catch (Exception e)
					{
						postAuthorizeEvent(AuthorizeEvent.ERROR, null);
					}
				}
				else
				{
					// Other URLs are loaded in this same WebView, and returning true skips the
					// WebView's own handling, so navigation stays inside the activity.
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.setVisibility(View.VISIBLE);
		privateLayout.addView(webView);
		setContentView(privateLayout);
		webView.loadUrl(authorizeURL);
	}

	@Override
	public void onStart()
	{
		GarnetixPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	public void onStop()
	{
		GarnetixPlatform.getInstance().onActivityStop();
		super.onStop();
	}

	public static void showLoading(AuthorizeActivity activity)
	{
		activity.showLoading();
	}

	public final void showLoading()
	{
		// Any earlier dialog is dismissed first, so loadingDialog never leaves an older dialog
		// showing when pages start in quick succession.
		dismissLoading();

		loadingDialog = new Dialog(this, ResourceUtil.getStyleId(context, "garnetix_transparent_dialog"));
		loadingDialog.setContentView(new ProgressBar(this));
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling the dialog stops the page and returns to the previous one instead of
				// ending the flow.
				webView.stopLoading();
				webView.goBack();
			}
		});
		loadingDialog.show();
	}

	// status: 0 success, 1 error, 2 cancelled by the user
	public final synchronized void postAuthorizeEvent(int status, String accessToken)
	{
		// The event is posted before the dialog is dismissed and the activity finishes; the
		// platform name comes from the intent extra read in onCreate.
		SdkCore.getInstance().getEventBus().post(new AuthorizeEvent(status, platformName, accessToken, null));
		dismissLoading();
		finish();
	}

	public final void dismissLoading()
	{
		// The null check lets this run more than once, for example from onPageFinished after
		// postAuthorizeEvent has already dismissed the dialog.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
