/*
 * Event reporting a payment outcome: one of five result codes from SUCCESS to SERVER_ERROR, plus
 * the product id and the developer payload, all set only by the constructor.
 */
package com.garnetix.event;

public final class PaymentEvent implements Event {

    public static final int SUCCESS = 0;
    public static final int USER_CANCEL = 1;
    public static final int USER_TOKEN_UNAVAILABLE = 2;
    public static final int FAILED = 3;
    public static final int SERVER_ERROR = 4;

    private int result;
    private String developerPayload;
    private String productId;

    public PaymentEvent(int result, String developerPayload, String productId) {
        this.result = result;
        this.developerPayload = developerPayload;
        this.productId = productId;
    }

    /**
     * Returns the developer payload given to the constructor as the order id.
     */
    public String getOrderId() {
        return developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public int getResult() {
        return result;
    }
}
