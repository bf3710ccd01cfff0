package com.cyverex.gameapi.module;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cyverex.gameapi.PaymentManager;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

import java.util.List;

import org.json.JSONObject;

/**
 * gate2play payment: opens the platform's payment page in an RWebView and reports the result
 * through PaymentManager.onPurchaseResult. The page ends on a result address whose last path
 * segment is gate2play_success (1), gate2play_fail (0) or gate2play_next (103, pay through the
 * platform instead); closing the page, or back while it is open, counts as failed (0).
 */
public class Gate2PlayModule {

	private static final String RESULT_SUCCESS = "gate2play_success";
	private static final String RESULT_FAILED = "gate2play_fail";
	private static final String RESULT_NEXT = "gate2play_next";

	private RWebView webView;
	/* set once destroy is called; the page is only touched on the main thread */
	private volatile boolean destroyed = false;

	/**
	 * The page gets the platform uid, the product id and the platform's custom info as query
	 * parameters. A platform without a payment page goes on to its own purchase (103).
	 */
	public String purchase(StoreItem item, String paymentUrl, String uid, PlatformService platform) {
		if (paymentUrl == null || paymentUrl.isEmpty()) {
			PaymentManager.instance().onPurchaseResult(103, null);
			return "";
		}

		final String url = Uri.parse(paymentUrl).buildUpon()
				.appendQueryParameter("uid", uid)
				.appendQueryParameter("productid", item.getID())
				.appendQueryParameter("custominfo", platform.formatDataCustomInfo(item))
				.build().toString();
		final Activity activity = platform.getCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (destroyed) return;
				webView = new RWebView(activity, new ActionListener() {
					@Override
					public void callback(int code, JSONObject data) {
						// a result already reported ends the payment; later page events are dropped
						if (destroyed) return;
						if (code == 9015) {
							// the close button has already removed the page
							webView = null;
							PaymentManager.instance().onPurchaseResult(0, null);
						} else if (code == 9016) {
							onAddress(data);
						}
					}
				});
				webView.setCloseBtnVisible(true);
				webView.loadUrl(url);
			}
		});
		return "";
	}

	private void onAddress(JSONObject data) {
		List<String> segments = Uri.parse(data.optString("url")).getPathSegments();
		if (segments.isEmpty()) return;
		String last = segments.get(segments.size() - 1);
		if (last.equals(RESULT_SUCCESS)) {
			PaymentManager.instance().onPurchaseResult(1, data);
		} else if (last.equals(RESULT_FAILED)) {
			PaymentManager.instance().onPurchaseResult(0, data);
		} else if (last.equals(RESULT_NEXT)) {
			PaymentManager.instance().onPurchaseResult(103, data);
		}
	}

	/**
	 * Removes the page. The removal is posted to the main thread, so it never runs inside the
	 * page's own callback.
	 */
	public void destroy() {
		destroyed = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.destroy();
					webView = null;
				}
			}
		});
	}

	/**
	 * The module lives only while its payment is open, so back closes the page as a failed
	 * payment and the game does not exit.
	 */
	public boolean onExit() {
		PaymentManager.instance().onPurchaseResult(0, null);
		return true;
	}
}
