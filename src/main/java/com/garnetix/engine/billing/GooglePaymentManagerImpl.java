/*
 * Runs Google Play in-app purchases through the Play Store billing service bound at construction.
 * A payment first creates a server order. It then asks the service for a buy intent, either a
 * plain one or one that replaces the user's current subscription, and launches it. The activity
 * result is sent to the server as a receipt through an update-order request. The purchase is
 * consumed once the server accepts it or rejects it for a reason that is not retried. The service
 * binder and the availability flag are filled in asynchronously by the connection callback, so
 * doPay fails until that callback has run. Each connect, and each payment, silently re-sends
 * leftover owned in-app purchases so that undelivered items get verified and consumed. A platform
 * release event unbinds the service and clears all shared state.
 */
package com.garnetix.engine.billing;

import app.core.SdkCore;
import app.auth.Logger;
import app.net.CreateOrderRequest;
import app.net.UpdateOrderRequest;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.event.Handle;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.TrackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notify* callbacks (pay success, failure, cancel, unavailable user token) and
 * getActivityContext are inherited from AbstractPaymentManager; this class only decides which one
 * fires.
 */
public class GooglePaymentManagerImpl extends AbstractPaymentManager {

    /**
     * Passed as the API version argument to every IInAppBillingService call in this class,
     * including getBuyIntentExtraParams.
     */
    private static final int API_VERSION = 7;

    /**
     * Keys of the reply Bundles; the purchase data list and the signature list are read in
     * parallel, so entry i of one belongs to entry i of the other.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Codes compared against the service's RESPONSE_CODE value; any value other than these two is
     * handled as a failure.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * Request codes for startIntentSenderForResult; notifyActivityResult ignores every other code,
     * so other screens of the app must not reuse these two values.
     */
    private static final int PURCHASE_RESULT_CODE = 777;
    private static final int PURCHASE_SUBS_RESULT_CODE = 778;

    /** Once an order has been retried this many times, it is updated with GET. */
    private static final int UPDATEORDER_RETRY_COUNT = 5;

    /**
     * Sent as the platform when creating orders and tracked as paymentType.
     */
    public final static String GOOGLE_PLATFORM_NAME = "google";

    /**
     * Nulled on platform release; the getPurchases paths check it before use.
     */
    private Context applicationContext;

    /**
     * Set only in onServiceConnected and cleared only on platform release.
     */
    private boolean available;
    /**
     * True from a successful buy-intent launch until the next activity result arrives; while true,
     * requestGooglePay refuses a second purchase.
     */
    private boolean purchaseInProgress;
    private IInAppBillingService billingService;
    private ServiceConnection serviceConnection;

    public GooglePaymentManagerImpl() {
        //初始化BillingService并检测是否支持内购。
        applicationContext = SdkCore.getInstance().getContext().getApplicationContext();
        try {
            // The callbacks run some time after bindService returns, so billingService stays null
            // until the Play Store has connected.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    billingService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    billingService = IInAppBillingService.Stub.asInterface(service);
                    available = true;
                    // Runs on every (re)connection, so purchases left unconsumed by an earlier
                    // session are re-verified at startup.
                    checkUnconsumePurchases();
                }
            };
            // The intent must name the Play Store package explicitly before it can bind to its
            // billing service.
            Intent veneIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            veneIntent.setPackage("com.android.vending");
            applicationContext.bindService(veneIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.warnMessage("Init GooglePlay throws Exception : ");
            Logger.logException(e);
        }
        // Registered even when binding throws, so activity results and the release event are still
        // handled.
        registerEvent();
    }

    private void registerEvent() {
        SdkCore.getInstance().getEventBus().register(new EventHandler() {

            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent event) {
                // Every activity result of the app is forwarded; filtering by request code happens
                // in notifyActivityResult.
                notifyActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
            }

            @Handle(PlatformReleaseEvent.class)
        private void onPlatformRelease(PlatformReleaseEvent event) {
            // Unbinds before the fields are cleared; after this, applicationContext is null and
            // the purchase-scanning methods return without calling the service.
            applicationContext.unbindService(serviceConnection);

            billingService = null;
            serviceConnection = null;
            available = false;
            purchaseInProgress = false;

            applicationContext = null;
        }
        });
    }

    private void checkUnconsumePurchases() {
        // getPurchases is a blocking remote call, so it runs on a new thread. Only the in-app type
        // is scanned; owned subscriptions are never re-sent or consumed here.
        new Thread(new Runnable() {
            public void run() {
                __checkUnconsumePurchases(ITEM_TYPE_INAPP);
            }
        }).start();
    }

    /**
     * Fetches owned items of the given type and returns quietly when the reply has no code, a
     * non-OK code, or lacks any of the three lists. Otherwise each purchase goes to
     * verifyPurchase, which posts it to the server and consumes it on success.
     */
    private void __checkUnconsumePurchases(String itemType) {
        /*
        首先检测所有的消耗型商品，下次启动的时候自动填发货
         */
        Logger.debug("GooglePlayManager", "__checkUnconsumePurchases");
        try {
            if (billingService != null && applicationContext != null) {
                Bundle ownedItems = billingService.getPurchases(API_VERSION, applicationContext.getPackageName(), itemType, null);
                Logger.debug("GooglePlayManager", "checkUnconsumePurchases ownedItems = 》" + ownedItems.toString() + "===》" +ownedItems.get(RESPONSE_CODE) );
                // The response code may arrive boxed as Integer or Long, hence the read through
                // Number.
                if(ownedItems.get(RESPONSE_CODE) == null){
                    return ;
                }
                int response = ((Number) ownedItems.get(RESPONSE_CODE)).intValue();
                Logger.debug("GooglePlayManager", "checkUnconsumePurchases response = " + response);

                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return;
                }

                Logger.debug("GooglePlayManager", "checkUnconsumePurchases RESPONSE_INAPP_ITEM_LIST = " + ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)+ "--》" + ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST) +"--》"+ ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST));
                if (ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) && ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST) && ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                    ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                    Logger.debug("GooglePlayManager", "purchaseDataList size = " + purchaseDataList.size()  +"---》"+signatureList.size());
                    for(int i=0;i<purchaseDataList.size();i++){
                        Logger.debug("GooglePlayManager", "checkUnconsumePurchases consume : " + purchaseDataList.get(i) );
                        // Silent mode hides the progress dialog; retryNum 0 starts a fresh retry
                        // count for each leftover purchase.
                        verifyPurchase(purchaseDataList.get(i),signatureList.get(i),true,0);

                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("GooglePayManager", "checkUnconsumePurchases throws RemoteException : ");
            Logger.logException(e);
        }
    }

    /**
     * Consuming removes the item from the user's owned items, so it stops appearing in
     * getPurchases and can be bought again. A remote failure is only logged, and the purchase then
     * reappears on the next scan.
     */
    private void consumePurchase(String purchaseToken) {
        try {
            billingService.consumePurchase(API_VERSION, applicationContext.getPackageName(), purchaseToken);
        } catch (RemoteException e) {
            Logger.warn("GooglePayManager", "consume this purchase throw exception , purchaseToken = " + purchaseToken);
            Logger.logException(e);
        }
    }

    /**
     * Needs a connected service; otherwise it shows a toast and fails at once. On success of the
     * server order it chooses the buy path and records a CREATE_ORDER event.
     */
    @Override
    public void doPay(final PaymentManager.PaymentRequest request) {

        Log.e("","doPay ==== >>>");
        if (available) {

            // Leftover purchases are flushed first because Play will not sell an in-app item the
            // user still owns unconsumed.
            checkUnconsumePurchases();

            new CreateOrderRequest(GOOGLE_PLATFORM_NAME, request) {
                @Override
                public void onCreateOrderFailed(int resultCode, String errorMsg) {
                    // Result code -16 is reported as an unavailable user token; every other
                    // failure as a plain pay failure.
                    if (resultCode == -16) {
                        notifyUserTokenUnavailable();
                    } else {
                        notifyPayFailed();
                    }
                }

                @Override
                public void onCreateOrderSuccess(String orderId, JSONObject returnParams) {
                    // getBillingType makes a blocking getSkuDetails call on whatever thread
                    // delivers this callback.
                    String billingType = getBillingType(request);
                    // For example, a product found in the subscription catalog gives "subs"; an
                    // in-app-only product gives null and so maps to "inapp".
                    String itemType = ITEM_TYPE_SUBS.equals(billingType) ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP ;
                    boolean isToReplaceSkus = request.isToReplaceSkus();

                    Log.e("","onCreateOrderSuccess ==== >>>" + itemType +"--->"+ isToReplaceSkus);

                    // The replacement path runs on its own thread, so trackEvent below runs before
                    // its buy intent is even requested.
                    if(isToReplaceSkus) {
                        reqeustSubsUpDown(request, orderId, itemType);
                    } else {
                        reqeustInappSubs(request, orderId, itemType);// 订阅与内购的关键参数
                    }
                    trackEvent(orderId, request);
                }
            }.connect();
        } else {
            SdkCore.getInstance().showToast("Device not support Google play.");
            notifyPayFailed();
        }
    }


    /**
     * Looks the product up only in the subscription catalog and returns the "type" field of the
     * first detail. It returns null when the product is not a subscription, the service is
     * missing, the JSON is bad, or the remote call fails.
     */
    private String getBillingType(PaymentManager.PaymentRequest request) {
        String billingType = null;//在这里判断学依赖于Google的匹配操作
        ArrayList<String> list = new ArrayList<>();
        list.add(request.getProductId());
        Bundle b = new Bundle();
        b.putStringArrayList("ITEM_ID_LIST", list);
        try {
            if (billingService != null) {
                Bundle bundle = billingService.getSkuDetails(API_VERSION, SdkCore.getInstance().getContext().getPackageName(), ITEM_TYPE_SUBS, b);
                ArrayList<String> skuDetails =  bundle.getStringArrayList("DETAILS_LIST");
                if (skuDetails != null && skuDetails.size() > 0) {
                    String sku = skuDetails.get(0);
                    try {
                        JSONObject jsonObject = new JSONObject(sku);
                        billingType = jsonObject.getString("type");
                    } catch (JSONException e) {
                        Log.e("parser google pay ", e.getMessage());
                    }
                }
            }
        } catch (RemoteException ex) {
        }
        return billingType;
    }

    /**
     * @return PRODUCTID
     */
    private String getSubsProductIDForPurchases() {
        // Returns the productId of the first owned subscription, so with several subscriptions
        // only that one is offered for replacement. Returns null on no service, a missing code, a
        // non-OK code, an empty list, or any exception.
        try {
            if (billingService != null && applicationContext != null) {
                Bundle ownedItems = billingService.getPurchases(API_VERSION, applicationContext.getPackageName(), ITEM_TYPE_SUBS, null);
                if(ownedItems == null || ownedItems.get(RESPONSE_CODE) == null ){
                    return null;
                }
                int response = ((Number) ownedItems.get(RESPONSE_CODE)).intValue();
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    // 获取已订阅商品的productId
                    ArrayList<String> listItem =  ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
                    if (listItem != null && listItem.size() > 0) {
                        return listItem.get(0);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("GooglePayManager", "checkUnconsumePurchases throws RemoteException : ");
            Logger.logException(e);
        }
        return null;
    }

    private void reqeustInappSubs(PaymentManager.PaymentRequest request,String orderId,String productType){
        // 获取购买的Intent
        try {
            // The order id is passed as the developer payload; Play returns it in the purchase
            // JSON as "developerPayload", which later code reads back as the order id.
            Bundle b = billingService.getBuyIntent(
                    API_VERSION, applicationContext.getPackageName(),
                    request.getProductId(), productType, orderId);

            requestGooglePay(request, orderId, b);
        } catch (Exception e) {
            Logger.warn("GooglePayManager", "requestGooglePay throws Exception : ");
            Logger.logException(e);
            notifyPayFailed();
        }
    }

    /**
     * Runs on a background thread because getSubsProductIDForPurchases blocks. When the user owns
     * no subscription, it falls back to a plain buy intent on the same thread.
     */
    private void reqeustSubsUpDown(final PaymentManager.PaymentRequest request, final String orderId, final String inappType){
        Logger.warn("GooglePayManager","reqeustSubsUpDown---");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentSku = getSubsProductIDForPurchases();
                Logger.warn("GooglePayManager","reqeustSubsUpDown--->"+ currentSku);
                if (currentSku != null) {
                    Bundle b = new Bundle();
                    // Extras for getBuyIntentExtraParams: the current subscription goes in
                    // skusToReplace, and proration is requested so the remaining time is credited
                    // toward the new one.
                    b.putBoolean("replaceSkusProration", true);
                    ArrayList<String> ex = new ArrayList<>();
                    ex.add(currentSku);
                    b.putStringArrayList("skusToReplace", ex);
                    // 获取购买的Intent
                    try {
                        Bundle bundle = billingService.getBuyIntentExtraParams(
                                API_VERSION, applicationContext.getPackageName(),
                                request.getProductId(), inappType, orderId, b);
                        requestGooglePay(request, orderId, bundle);
                    } catch (RemoteException e) {
                        notifyPayFailed();
                    }
                } else {
                    Logger.warn("GooglePayManager","reqeustSubsUpDown--->reqeustInappSubs");
                    reqeustInappSubs(request, orderId, inappType);
                }
            }
        }).start();
    }

    /**
     * Validates the service reply and launches the Play purchase UI. Here the developerPayload
     * argument is only logged.
     */
    private void requestGooglePay(final PaymentManager.PaymentRequest request, String developerPayload, Bundle b) {

        Logger.verbose("google pay ","requestGooglePay-----");
        if (purchaseInProgress) {
            Logger.info("Another Payment is in progress. Create payment failed.");
            notifyPayFailed();
            return;
        }

        Logger.debug("GooglePayManager", "requestGooglePay : " + developerPayload);

        // The code may be boxed as Integer or Long; anything else, including a missing code, is
        // rejected before the numeric check.
        Object code = b.get(RESPONSE_CODE);
        if (!(code instanceof Integer) && !(code instanceof Long)) {
            Logger.warn("GooglePayManager", "requestGooglePay return unknown code.");
            Logger.warn("GooglePayManager", "class : " + (code == null ? null : code.getClass().getName()));
            notifyPayFailed();
            return;
        }

        // The -999 start value never reaches the check, because the type test above guarantees one
        // of the two assignments runs.
        long googlePlayServiceCode = -999;
        if (code instanceof Integer) {
            googlePlayServiceCode = (Integer) code;
        }
        if (code instanceof Long) {
            googlePlayServiceCode = (Long) code;
        }

        if (googlePlayServiceCode != BILLING_RESPONSE_RESULT_OK) {
            Logger.warn("GooglePayManager", "requestGooglePay returns error code : " + googlePlayServiceCode);
            notifyPayFailed();
            return;
        }

        PendingIntent pendingIntent = b.getParcelable("BUY_INTENT");
        // Calls getBillingType again (another blocking lookup): a subscription uses 778, anything
        // else 777.
        int requestCode = ITEM_TYPE_SUBS.equals(getBillingType(request)) ? PURCHASE_SUBS_RESULT_CODE : PURCHASE_RESULT_CODE;
        try {
            // Empty fill-in intent and zero flag masks, so the pending intent is started exactly
            // as Play built it.
            getActivityContext().startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        } catch (IntentSender.SendIntentException e) {
            notifyPayFailed();
            return;
        }

        // Set only after a successful launch; every early return above leaves the flag unchanged.
        purchaseInProgress = true;
    }

    public void notifyActivityResult(int requestCode, int responseCode, Intent data) {
        // Cleared for any activity result, even ones this class then ignores.
        purchaseInProgress = false;

        // 非google支付结果，直接跳过不予处理
        if(requestCode != PURCHASE_RESULT_CODE && requestCode != PURCHASE_SUBS_RESULT_CODE){
            return ;
        }

        if (responseCode == Activity.RESULT_OK) {
            if (data == null) {
                Logger.warn("GooglePayManager", "onActivityResult returns null Intent.");
                notifyPayFailed();
                return;
            }

            // Only an Integer code is accepted below; a Long or missing code falls to the
            // unknown-result branch.
            Object response = data.getExtras()
                    .get(RESPONSE_CODE);

            try {
                if (response instanceof Integer) {
                    if ((Integer) response == BILLING_RESPONSE_RESULT_OK) {
                        JSONObject jsonObject = new JSONObject((String) data.getExtras().get(INAPP_PURCHASE_DATA));
                        final String signatuer = (String) data.getExtras().get(INAPP_DATA_SIGNATURE);
                        Logger.info("notifyActivityResult : purchaseInfoJson=" + jsonObject.toString()+"--->"+signatuer);
                        // Verification starts with a visible progress dialog, but success is
                        // reported right after without waiting for the server's answer.
                        verifyPurchase((String) data.getExtras().get(INAPP_PURCHASE_DATA), signatuer, false, 0);

                        // The order id comes back from the developer payload set in getBuyIntent,
                        // and empty strings are used when a field is absent.
                        String orderId = jsonObject.optString("developerPayload");
                        String productId = jsonObject.optString("productId");
                        notifyPaySuccess(orderId, productId);
                        SdkCore.getInstance().getTrackManager().trackEvent(
                                new TrackManager.TrackParams("FINISH_ORDER")
                                        .addParam("orderId", orderId)
                                        .addParam("productId", productId)
                        );
                    } else if ((Integer) response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
                        canclePay();
                    } else {
                        Logger.warn("GooglePayManager", "GoogleService returns " + (Integer) response);
                        notifyPayFailed();
                    }
                } else {
                    Logger.warn("GooglePayManager", "onActivityResult returns unknown result.");
                    notifyPayFailed();
                }

            } catch (JSONException e) {
                Logger.warn("GooglePayManager", "notifyActivityResult parse json failed.");
                Logger.logException(e);
                notifyPayFailed();
            }

        } else if (responseCode == Activity.RESULT_CANCELED) {
            // A cancelled result and any other unexpected result code are both reported as a user
            // cancel.
            canclePay();
        } else {
            Logger.warn("GooglePayManager", "onActivityResult response Code : " + responseCode);
            canclePay();
        }
    }

    /**
     * Numeric amounts are converted to strings because the track parameters take string values.
     */
    private void trackEvent(String orderId, PaymentManager.PaymentRequest request) {
        SdkCore.getInstance().getTrackManager().trackEvent(
                new TrackManager.TrackParams("CREATE_ORDER").addParam("orderId", orderId)
                        .addParam("amount", "" + request.getAmount())
                        .addParam("productId", request.getProductId())
                        .addParam("currency", request.getCurrency())
                        .addParam("gameCoinAmount", "" + request.getGameCoinAmount())
                        .addParam("paymentType", GOOGLE_PLATFORM_NAME)
        );
    }

    /**
     * Pulls the order id (developerPayload) and purchaseToken out of the purchase JSON. If parsing
     * fails, nothing is sent or consumed, so the purchase stays owned and is retried on the next
     * scan.
     */
    private void verifyPurchase(String purchaseData, final String signature, boolean isSilent, final int retryNum) {
        try {
            final JSONObject obj = new JSONObject(purchaseData);
            Logger.debug("GooglePayManager", "verifyPurchase : purchaseJson=" + obj + " \r\nsignature=" + signature);
            updateOrder(purchaseData, signature,isSilent, retryNum, obj.optString("developerPayload"), obj.optString("purchaseToken"));

        } catch (JSONException e) {
            Logger.warn("GooglePayManager", "verifyPurchase : failed to parse purchaseData json");
            Logger.logException(e);
        }
    }

    /**
     * Posts the raw receipt and signature under the order id. Its callbacks decide between
     * retrying, consuming without credit, and consuming after success.
     */
    private void updateOrder(final String purchaseInfo, final String signature,boolean silent, final int retryNum, final String orderId, final String purchaseToken) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("platform_reciept", purchaseInfo);
        map.put("platform_signature", signature);
        UpdateOrderRequest updateOrderReq = new UpdateOrderRequest(orderId, 3, map) {
            @Override
            public void onUpdateOrderFailed(final int resultCode, String errorMsg) {
            	
                Logger.debug("onUpdateOrderFailed", "orderId : " + orderId);
                // -10 and any positive code count as server or network errors and are retried
                // silently after a 5000 delay with retryNum raised by one; there is no upper limit
                // on retries. Every other code consumes the purchase without it being verified.
                if (resultCode == -10 || resultCode > 0) {
                    Logger.debug("GooglePayManager", "Server or network error , Try to update it one minute later.");
                    SdkCore.getInstance().postDelayed(new Runnable() {
                        public void run() {
                            verifyPurchase(purchaseInfo, signature,true, retryNum + 1);
                        }
                    }, 5000);
                } else {
                    Logger.debug("GooglePayManager", "Sign error , Consume this purchase.");
                    consumePurchase(purchaseToken);
                }
            }

            @Override
            public void onUpdateOrderSuccess(JSONObject returnParams) {
            	logUtil.writeLog("verifyPurchase--UpdateOrderRequest-- onUpdateOrder----------Success----------------------- orderId : " + orderId);
                Logger.debug("onUpdateOrderSuccess", "orderId : " + orderId);
                Logger.debug("onUpdateOrderSuccess", "Consume this purchase." + returnParams);
                // The purchase is consumed before tracking, and a VERIFIED_ORDER event is recorded
                // only when the server returned parameters.
                consumePurchase(purchaseToken);
                if(returnParams != null) {
                    SdkCore.getInstance().getTrackManager()
                            .trackEvent(
                                    new TrackManager.TrackParams("VERIFIED_ORDER").addParam("orderId", orderId).addParam("data", returnParams.toString()));
                }
            }

        };

        // For example, retryNum 4 gives 5 > 5, false, so the default method is kept; retryNum 5
        // (the sixth attempt) gives 6 > 5, so that attempt and every later one use GET.
        if(retryNum + 1 > UPDATEORDER_RETRY_COUNT){
        	updateOrderReq.setRequestMethod("GET");
        }

        // The dialog is shown only for purchases the user just made, not for background
        // re-verification.
        updateOrderReq.enableProgressDialog(!silent);
        updateOrderReq.connect();
    }

    /**
     * Reports the cancel and records a CANCLE_ORDER event without an order id.
     */
    public void canclePay() {
        notifyCancelPay();
        SdkCore.getInstance().getTrackManager().trackEvent(new TrackManager.TrackParams("CANCLE_ORDER"));
    }

    /**
     * Queries either the in-app or the subscription catalog and returns each detail entry as a
     * JSONObject. It returns an empty list when DETAILS_LIST is empty, and null when the service
     * is missing, the remote call fails, the list is absent, or any single entry fails to parse,
     * which discards the entries already parsed.
     */
    @Override
    public ArrayList<JSONObject> getSkuDetails(ArrayList<String> productsId, Boolean isInApp) {

        Bundle b = new Bundle();
        b.putStringArrayList("ITEM_ID_LIST", productsId);

        ArrayList<JSONObject> details = new ArrayList<>();
        try {
            if (billingService != null) {
                Bundle bundle = billingService.getSkuDetails(API_VERSION, SdkCore.getInstance().getContext().getPackageName(), isInApp ? ITEM_TYPE_INAPP : ITEM_TYPE_SUBS, b);
                ArrayList<String> skuDetails =  bundle.getStringArrayList("DETAILS_LIST");

                if ( skuDetails != null) {

                    for(int i=0;i<skuDetails.size();i++){
                        String sku = skuDetails.get(i);
                        try {
                            JSONObject jsonObject = new JSONObject(sku);
                            details.add(jsonObject);
                        } catch (JSONException e) {
                            Log.e("parser google pay ", e.getMessage());
                            return null;
                        }
                    }

                    return details;
                }
            }
        } catch (RemoteException ex) {
        }
        return null;
    }
}
