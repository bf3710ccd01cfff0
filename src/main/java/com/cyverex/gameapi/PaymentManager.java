package com.cyverex.gameapi;

import com.cyverex.gameapi.module.Gate2PlayModule;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These are in order to support the extra payment mode like gate2play...
 * 
 */
public class PaymentManager
{
	private static PaymentManager _instance = null;
	
	private Gate2PlayModule gate2play;	/* gate2play payment */
	
	private StoreItem currentItem;		/* current payment item */

	public PlatformService platform;
	
	/**
	 * Lazy singleton with no locking; call it from one thread only.
	 */
	public static PaymentManager instance()
	{
		if (_instance == null) _instance = new PaymentManager();
		return _instance;
	}
	
	/** payment logic entrance
	 *  
	 * @param item: store item
	 * @param listener: action listener
	 * @return result of the purchase call, empty string for unsupported payment types
	 */
	public String purchase(StoreItem item, ActionListener listener)
	{
		currentItem = item;
		
		// A null or empty payment type goes straight to the platform's own purchase; only
		// "gate2play" is handled here, and any other type returns "" without calling a listener.
		if(item.getPaymentType() == null || item.getPaymentType().isEmpty()){
			return platform.purchase(item, listener);
		}
		
		if(item.getPaymentType().equals("gate2play")){
			// The listener is kept on the platform so that a later code 103 in onPurchaseResult
			// can retry through platform.purchase with the same listener.
			platform.purchaseListener = listener;
			
			// Any earlier module is destroyed first, so at most one Gate2PlayModule is live at a
			// time.
			if(gate2play != null) gate2play.destroy();
			gate2play = new Gate2PlayModule(); 
			return gate2play.purchase(item, platform.getPaymentURL(), platform.getUID(), platform);
		}
	
		return "";
	}
	
	/** payment result feed back
	 * 
	 * @param code:
	 * 		Purchase_failed = 0;
	 * 		Purchase_success = 1;
	 * 		next platform purchase = 103;
	 * @param orderData
	 */
	public void onPurchaseResult(int code, JSONObject orderData)
	{
		// add payment type
        JSONObject obj = new JSONObject();
        try {
        	// currentItem is the one set by the last purchase call; with no purchase before, this
        	// line throws a NullPointerException, which the JSONException catch does not handle.
        	obj.put("paymenttype",  currentItem.getPaymentType() );
	    } catch (JSONException e) {
	    	
	    }
		
		switch (code) {
		case 0: // failed
			platform.purchaseCallback(code, obj);
			break;
		case 1: // success
			platform.purchaseCallback(code, obj);
			break;
		// Code 103 falls back to the platform's own purchase for the same item and sends no
		// callback here; codes outside 0, 1 and 103 are ignored.
		case 103: // next platform purchase
			platform.purchase(currentItem,platform.purchaseListener);
			break;
		}

		// The module is torn down after every result, including 103 and unknown codes.
		if (gate2play != null) {
			gate2play.destroy();
			gate2play = null;
		}
	}
	
	public boolean onExit()
	{
		if(gate2play != null){
			return gate2play.onExit();
		}
		
		return false;
	}
}
