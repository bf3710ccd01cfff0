package com.cyverex.gameapi.module;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cyverex.gameapi.util.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView laid over the whole activity as soon as it is made, with a close button in the top
 * right corner. Create it on the UI thread. The listener, when given, gets 9015 with no data when
 * the close button removes the view, and 9016 with {"url": address} for each address the page
 * goes to; the page still loads it.
 */
public class RWebView extends WebView {

	private Activity activity;
	private ActionListener listener;
	private FrameLayout layout;
	private ImageButton closeBtn;

	public RWebView(Activity activity, ActionListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;

		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (RWebView.this.listener != null) {
					JSONObject data = new JSONObject();
					try {
						data.put("url", url);
					} catch (JSONException e) {
					}
					RWebView.this.listener.callback(9016, data);
				}
				return false;
			}
		});

		closeBtn = new ImageButton(activity);
		closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroy();
				if (RWebView.this.listener != null) {
					RWebView.this.listener.callback(9015, null);
				}
			}
		});

		layout = new FrameLayout(activity);
		layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(closeBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setCloseBtnVisible(boolean visible) {
		closeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes the view off the activity and destroys it; it may be called from any thread.
	 */
	@Override
	public void destroy() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) layout.getParent();
				if (parent != null) {
					parent.removeView(layout);
				}
				RWebView.super.destroy();
			}
		});
	}
}
