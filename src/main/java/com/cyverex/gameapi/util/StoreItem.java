/*
 * Copies twelve fields out of one JSON object at construction and offers only getters, so an
 * instance never changes after it is built.
 */
package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * The item of a purchase action (11), read from the JSON object the game sends. A missing text
 * value reads as "", a missing price as NaN.
 */
public class StoreItem {

	private String id;
	private String name;
	private double totalPrice;
	private String paymentType;
	private String itemIndex;
	private String thirdPay;
	private String gameID;
	private String zoneID;
	private String userLv;
	private String userVIPLv;
	private String serverTimestamp;
	private String platformUID;

	/**
	 * Each field is read once from its own key; data must not be null, since the first optString
	 * call on it would throw NullPointerException.
	 */
	public StoreItem(JSONObject data) {
		id = data.optString("productid");
		name = data.optString("productname");
		// optDouble also accepts a numeric string, so "1.99" and 1.99 both give 1.99.
		totalPrice = data.optDouble("price");
		paymentType = data.optString("paymenttype");
		itemIndex = data.optString("itemindex");
		thirdPay = data.optString("thirdpay");
		gameID = data.optString("gameid");
		zoneID = data.optString("zoneid");
		userLv = data.optString("userlv");
		// The VIP level comes from key "viplv" and the platform id below from "pid", not from keys
		// that match the field names.
		userVIPLv = data.optString("viplv");
		serverTimestamp = data.optString("servertimestamp");
		platformUID = data.optString("pid");
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String itemIndex() {
		return itemIndex;
	}

	public String getThirdPay() {
		return thirdPay;
	}

	public String getGameID() {
		return gameID;
	}

	public String getZoneID() {
		return zoneID;
	}

	public String getUserLv() {
		return userLv;
	}

	public String getUserVIPLv() {
		return userVIPLv;
	}

	public String getServerTimestamp() {
		return serverTimestamp;
	}

	public String getPlatformUID() {
		return platformUID;
	}
}
