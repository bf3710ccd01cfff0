package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.utils.NotProguard;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface PaymentManager extends NotProguard {

	/**
	 * Mutable description of one purchase; amounts are floats, count an int.
	 */
	public static class PaymentRequest implements NotProguard {
		private String productId;
		private String productName;
		private String productDescription;
		private String currency;
		private float amount;
		private float gameCoinAmount;
		private int count;
		private String serverId;
		private String gameUserId;
		private String gameUsername;
		private String gameExtra;
		private boolean toReplaceSkus;
		/**
		 * Read by name through reflection when the order is created; keep the name.
		 */
		private Map<String, String> extraMap;

		public float getAmount() {
			return amount;
		}

		public int getCount() {
			return count;
		}

		public String getCurrency() {
			return currency;
		}

		public float getGameCoinAmount() {
			return gameCoinAmount;
		}

		public String getGameExtra() {
			return gameExtra;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public String getGameUsername() {
			return gameUsername;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public String getServerId() {
			return serverId;
		}

		/**
		 * True asks for a subscription upgrade or downgrade instead of a new purchase.
		 */
		public boolean isToReplaceSkus() {
			return toReplaceSkus;
		}

		public void setAmount(float amount) {
			this.amount = amount;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}
	}

	/**
	 * The result reaches handler's callbacks, not a return value.
	 */
	void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

	/**
	 * Details of the given products; isIab picks in-app items over subscriptions. May be null.
	 */
	ArrayList<JSONObject> getSkuDetails(ArrayList<String> skuList, Boolean isIab);
}
