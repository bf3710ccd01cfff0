/*
 * Shows the privacy policy in a WebView inside a popup layout. The close button and the back key
 * both return to the stage from getStage() through the hosting activity.
 */
package app.login.stage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.ui.origin.OriginalLoginActivity;

import app.auth.ResourceUtil;
import app.core.SdkCore;

/**
 * 隐私条约
 */
public class PrivacyPolicyFragment extends BaseLoginStage {
	public String privacyUrl;
	public String appSettings;

	@Override
	public void onBackPressed() {
		((OriginalLoginActivity) getActivity()).showStage(getStage(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context ctx = SdkCore.getInstance().getContext();
		int layoutId = ResourceUtil.getLayoutId(ctx, "garnetix_fragment_popupwindow");
		int webViewId = ResourceUtil.getViewId(ctx, "popupwindow_webView");
		int closeBtnId = ResourceUtil.getViewId(ctx, "popwindow_close_btn");

		View popupView = View.inflate(getActivity(), layoutId, null);

		WebView webview = (WebView) popupView.findViewById(webViewId);
		View closeBtn = popupView.findViewById(closeBtnId);

		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Close behaves exactly like the back key.
				onBackPressed();
			}
		});
		appSettings = SdkCore.getInstance().getAppSettings();
		// 隐私条约地址
		privacyUrl = "http://api.example/privacy";

		webview.loadUrl("http://api.example/privacy");
		webview.setWebViewClient(new PrivacyWebViewClient());

		return popupView;
	}

	/**
	 * Keeps navigation inside the popup.
	 */
	public class PrivacyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link tapped in the page loads in this same WebView. Returning true tells
			// WebView that the navigation was handled here.
			view.loadUrl(url);
			return true;
		}
	}

}
