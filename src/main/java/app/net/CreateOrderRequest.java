/*
 * Creates a payment order on the server from a PaymentRequest and the chosen payment type, then
 * reports the order id or a failure to subclass callbacks. Product, price and game fields are
 * copied into request parameters, and optional extras are added only when present. The current
 * user's id and login token identify the buyer.
 */
package app.net;

import app.core.SdkCore;

import app.auth.Logger;

import com.garnetix.entity.User;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.Response;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends BaseRequest {


    public String paymentType;
    public PaymentManager.PaymentRequest paymentRequest;

    public CreateOrderRequest(String paymentType, PaymentManager.PaymentRequest paymentRequest) {
        super();
        this.paymentType = paymentType;
        this.paymentRequest = paymentRequest;
        setRequestAddress(ApiUtil.getApiBaseUrl("pay") + "/api/pay/create_order");
        addParam("product_id", paymentRequest.getProductId());
        addParam("product_name", paymentRequest.getProductName());
        addParam("product_description", paymentRequest.getProductDescription());
        addParam("currency", paymentRequest.getCurrency());
        addParam("amount", formatFloat(paymentRequest.getAmount()));
        addParam("game_coin_amount", formatFloat(paymentRequest.getGameCoinAmount()));
        addParam("count", paymentRequest.getCount() + "");
        addParam("server_id", paymentRequest.getServerId());
        addParam("game_user_id", paymentRequest.getGameUserId());
        addParam("game_user_name", paymentRequest.getGameUsername());

        try {
            // extraMap is read by reflection from PaymentRequest's declared field. Any failure,
            // including a value that is not a HashMap, is caught below and logged, and extra_data
            // is then left out.
            Field field = PaymentManager.PaymentRequest.class.getDeclaredField("extraMap");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            HashMap<String, String> extraMap = (HashMap<String, String>) field.get(paymentRequest);
            if (extraMap != null) {
                // The map is sent as a single JSON object string, for example {"k":"v"}.
                addParam("extra_data", new JSONObject(extraMap).toString());
            }
        } catch (Exception e) {
            Logger.warn("CreateOrderRequest", "Cannot get extraMap field.");
            Logger.logException(e);
        }

        if (paymentRequest.getGameExtra() != null) {
            addParam("game_extra", paymentRequest.getGameExtra());
        }

        addParam("payment_type", paymentType);
        User user = SdkCore.getInstance().getUserStore().getCurrentUser();
        // With no logged-in user, the id sent is "-1".
        addParam("user_id", user == null ? "-1" : user.getUserId());
        addParam("login_token", SdkCore.getInstance().getUserStore().getLoginToken());

        setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                if (result.getCode() == 0) {
                    JSONObject data = result.getData();
                    try {
                        // getString throws when garnetix_order_id is missing, which routes to
                        // onCreateOrderFailed with code 0. extra_data is optional and is passed as
                        // null when absent.
                        String orderId = data.getString("garnetix_order_id");
                        JSONObject extaData = data.optJSONObject("extra_data");
                        onCreateOrderSuccess(orderId, extaData);
                    } catch (JSONException e) {
                        Logger.logException(e);
                        onCreateOrderFailed(result.getCode(), ApiUtil.getErrorMessage(result.getCode()));
                    }
                } else {
                    onCreateOrderFailed(result.getCode(), ApiUtil.getErrorMessage(result.getCode()));
                }
            }
        });
    }

    public abstract void onCreateOrderSuccess(String orderId, JSONObject options);

    public abstract void onCreateOrderFailed(int errorCode, String errorMessage);

    /**
     * Always two decimals with a dot, whatever the device locale: 9.5f becomes "9.50", where a
     * German default locale would give "9,50".
     */
    private String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
