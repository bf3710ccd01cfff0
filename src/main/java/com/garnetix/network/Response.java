package com.garnetix.network;

import org.json.JSONObject;

/**
 * Callback for one finished request; the result carries the code and any data.
 */
public interface Response {

    void onResponse(Result result);

    /**
     * Code 0 means success; the network codes are in NetworkCode. Data may be null.
     */
    public static class Result {
        private int code;
        private JSONObject data;

        public Result(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
