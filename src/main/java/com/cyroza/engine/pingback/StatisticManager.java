/*
 * Queues analytics events in the event cache and sends them one at a time from a background
 * thread. Each sendActionInfo overload turns an action into a PingBackEvent, which holds a request
 * URL and an encoded data string. It offers the event to the cache and wakes the sender through
 * notifySendAction. SendActionThread polls an event, picks an address from the needRetryByIP and
 * firstConnect flags, and sends it. The response callback then decides whether to remove the
 * event, retry it at once, retry it after a delay or switch address. init must run once before
 * events are sent, and release stops the thread and closes the cache.
 */
package com.cyroza.engine.pingback;

import android.util.Log;

import com.garnetix.engine.GarnetixRunConfig;
import app.core.SdkCore;
import app.login.api.Module;
import app.net.HttpConnector;
import app.net.NetworkClientFactory;
import com.cyroza.network.NetworkUtil;
import app.net.HttpRequest;
import com.garnetix.network.Response;
import app.auth.Logger;

import java.util.HashMap;
import java.util.Map;

public final class StatisticManager implements Module {

    /**
     * Action codes index both actionTypeArr and actionTypeInfoFlag, so they must stay in 0..7 and
     * in step with those arrays; e.g. PAY (3) maps to the path segment pay and the flag false.
     */
    public static final int LOGIN = 0; // login

    public static final int REGISTER = 1; // register

    public static final int OPEN = 2; // open app

    public static final int PAY = 3; // pay

    public static final int ERROR = 4; // error report

    public static final int BEGIN_SESSION = 5; // session

    public static final int END_SESSION = 6; // session

    public static final int UPDATE_SESSION = 7; // session

    private static final String PINGBACK_BEHAVIOUR = "ping";
    private static final String REQUEST_BASE_URL = "/api/pingback/";
    /**
     * Index 0 is the path segment used by the event overloads, 1 the data key for the event name,
     * and 2 the data key for the event value.
     */
    private static final String[] extraActionStrArr = new String[] {
            "event",
            "event_name",
            "event_value"
    };

    private static final String[] actionTypeArr = new String[] {
            "login",
            "register",
            "open",
            "pay",
            "error_report",
            "begin_session",
            "end_session",
            "update_session"
    };

    /**
     * Parallel to actionTypeArr: true makes makeDataString add the total system info instead of
     * the simple one; only index 2 (OPEN) is true.
     */
    private static final boolean[] actionTypeInfoFlag = new boolean[] {
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false
    };

    /**
     * Created in init, so it is null until then; sends made earlier fail inside the try blocks
     * below and are only logged.
     */
    private PingBackEventCache pingbackCache;
    private HttpConnector client;
    private SendActionThread sendActionThread;

    /**
     * Monitor the sender thread waits on; notifySendAction signals it so that a new event cuts a
     * wait short.
     */
    private Object sendActionLock = new Object();

    /**
     * Set by the response callback when needRetry matches, so the next attempt goes to the IP
     * address built by fixHostAddress; the response to that attempt clears it.
     */
    private boolean needRetryByIP = false;
    /**
     * True means the next attempt uses the event's own URL. A failing first response turns it
     * false, so the following attempt goes to the backup host, and any final outcome sets it back
     * to true.
     */
    private boolean firstConnect = true;

    public StatisticManager() {
        client = NetworkClientFactory.createClient();
        // The send loop reads waitTime, which the response callback sets, right after
        // client.connect returns.
        client.setAsync(false);
        // The thread is only created here and started by init, so init may run once per instance;
        // a second Thread.start throws IllegalThreadStateException.
        sendActionThread = new SendActionThread();
    }

    @Override
    public void init(GarnetixRunConfig config) {
        pingbackCache = new PingBackEventCacheDBImpl(config.getContext());

        sendActionThread.start();
    }

    @Override
    public void release() {

        // requestStop joins the sender for up to five seconds, so it runs on its own thread and
        // release returns without waiting.
        new Thread(new Runnable() {

            @Override
            public void run() {
                sendActionThread.requestStop();
            }
        }).start();
    }

    public PingBackEventCache getPingBackCache() {
        return pingbackCache;
    }

    /**
     * 发送行为统计
     * 
     * @param actionType 行为类型
     */
    public void sendActionInfo(int actionType) {
        sendActionInfo(actionType, null);
    }

    /**
     * 发送行为统计
     * 
     * @param actionType 行为类型
     * @param otherParams 其它参数
     */
    public void sendActionInfo(int actionType, Map<String, String> otherParams) {
        // An actionType outside 0..7 throws ArrayIndexOutOfBoundsException here, before the
        // guarded try; e.g. OPEN (2) sends action open with the total system info.
        sendActionInfo(actionTypeArr[actionType], otherParams, actionTypeInfoFlag[actionType]);
    }

    public void sendActionInfo(String actionType, Map<String, String> otherParams,
            boolean needTotalInfo) {
        // Any failure building or storing the event is logged and the event is dropped;
        // notifySendAction still runs afterwards.
        try {
            PingBackEvent event = new PingBackEvent(makeRequestURL(actionType),
                    makeDataString(otherParams, needTotalInfo));
            pingbackCache.offerEvent(event);
        } catch (Exception e) {
            Logger.warn("sendActionInfo Failed:" + e.getLocalizedMessage());
        }
        notifySendAction();
    }

    /**
     * 发送行为统计
     * 
     * @param param 事件名
     * @param value 事件参数
     */
    public void sendActionInfo(String param, String value) {
        sendActionInfo(param, value, null);
    }

    /**
     * 发送行为统计
     * 
     * @param param 事件名
     * @param value 事件参数
     * @param otherParams 其它参数
     */
    public void sendActionInfo(String param, String value, Map<String, String> otherParams) {
        try {
            // A supplied map is filled in place, so the caller sees event_name, and possibly
            // event_value, added to it.
            if (otherParams == null) {
                otherParams = new HashMap<String, String>();
            }
            otherParams.put(extraActionStrArr[1], param);
            // Blank values are left out: null, empty, or whitespace only such as three spaces adds
            // no event_value key.
            if (value != null && !value.trim().equals("")) {
                otherParams.put(extraActionStrArr[2], value);
            }
            // These events always go to the event path segment with the simple system info.
            PingBackEvent event = new PingBackEvent(makeRequestURL(extraActionStrArr[0]),
                    makeDataString(otherParams, false));
            pingbackCache.offerEvent(event);
        } catch (Exception e) {
            Logger.warn("sendActionInfo Failed:" + e.getLocalizedMessage());
        }
        notifySendAction();
    }

    public void notifySendAction() {
        // notify requires holding the monitor; it wakes the sender thread, the only code that
        // waits on this private lock.
        synchronized (sendActionLock) {
            sendActionLock.notify();
        }
    }

    /**
     * Holds the only send loop, so events go out one at a time; waitTime carries each response's
     * decision to the wait in the finally block.
     */
    private class SendActionThread extends Thread {

        /**
         * Starting value of waitTime, used until the first response or the first empty poll
         * replaces it.
         */
        private static final long DEFAULT_WAIT_TIME = 15 * 60 * 1000; // 15分钟
        /**
         * Delay after a first attempt that answers code 2, before the same event is tried on the
         * backup host.
         */
        private static final long DEFAULT_RETRY_INTERVAL = 3 * 60 * 1000;

        private long waitTime = DEFAULT_WAIT_TIME;
        /**
         * volatile so the loop test sees the false that requestStop writes from another thread.
         */
        private volatile boolean loop = true;

        @Override
        public void run() {
            while (loop) {
                try {
                    // The callback calls removeEvent only on a final outcome; the early returns
                    // skip it, so the event can be polled and sent again.
                    final PingBackEvent event = pingbackCache.pollEvent();
                    if (event != null) {
                        HttpRequest request = new HttpRequest().setRequestAddress(event.getRequestURL()); // a retry with no /bi-agent backup: same address

                        // Address choice: needRetryByIP wins, then firstConnect, otherwise the
                        // backup host.
                        if (needRetryByIP) {
                            // 重试
                            request.setRequestAddress(fixHostAddress(event.getRequestURL()));
                        } else if (firstConnect) {
                            // 首次请求
                            request.setRequestAddress(event.getRequestURL());
                        } else {
                            // 使用备份地址
                            String backupUrl = event.getRequestURL();
                            int index = backupUrl.indexOf("/bi-agent");
                            // E.g. if /bi-agent starts at index 30, characters from 30 on are kept
                            // and get http plus NetworkUtil.backupStatisticHost in front; index 0
                            // or no match keeps the original address.
                            if (index > 0) {
                                String finalUrl = backupUrl.substring(index, backupUrl.length());
                                finalUrl = "http://" + NetworkUtil.backupStatisticHost + finalUrl;
                                Log.d("StatisticManager", "backup" + finalUrl);
                                request.setRequestAddress(finalUrl);
                            }
                        }

                        // The whole encoded data string travels as the single parameter a.
                        request.addParam("a", event.getDataString());
                        Log.d("", request.getParamMap().get("a"));
                        request.setResponse(new Response() {
                            @Override
                            public void onResponse(Result result) {
                                int code = result.getCode();
                                // A response to the IP retry clears the flag and is then judged by
                                // its code like any other. Only a response to a normal attempt can
                                // start an IP retry, with waitTime 0 so it goes out at once.
                                if (needRetryByIP) {
                                    needRetryByIP = false;
                                } else if (needRetry(event.getRequestURL(), result)) {
                                    needRetryByIP = true;
                                    waitTime = 0;
                                    return;
                                }

                                if (code == 0) { // 发送成功
                                    pingbackCache.removeEvent(event);
                                    waitTime = 0;
                                    firstConnect = true;
                                } else if (code == 2) { // 发送失败
                                    if (firstConnect) {
                                        waitTime = DEFAULT_RETRY_INTERVAL;
                                        firstConnect = false;
                                        return;
                                    } else {
                                        pingbackCache.removeEvent(event);
                                        waitTime = 0;
                                        firstConnect = true;
                                    }
                                } else { // 其它错误
                                    // Other codes on a first attempt: 4 or 5 keep the event for an
                                    // immediate try on the backup host. Any other code, or any
                                    // code on a backup attempt, removes the event with a warning.
                                    if (firstConnect) {
                                        if (result.getCode() == 2
                                                || result.getCode() == 4
                                                || result.getCode() == 5) {
                                            firstConnect = false;
                                            waitTime = 0;
                                            return;
                                        }
                                        pingbackCache.removeEvent(event);
                                        waitTime = 0;
                                        firstConnect = true;
                                        Logger.warn("Send Pingback get response : " + code
                                                + " from server , remove it from DB.");
                                    } else {
                                        pingbackCache.removeEvent(event);
                                        waitTime = 0;
                                        firstConnect = true;
                                        Logger.warn("Send Pingback get response : " + code
                                                + " from server , remove it from DB.");
                                    }
                                }
                            }
                        });
                        client.connect(request);
                    } else {
                        // An empty poll marks the queue idle, so the finally block may wait
                        // without a timeout.
                        waitTime = -1;
                    }
                } finally {
                    // Runs after every pass, even after an exception. A positive waitTime waits up
                    // to that many ms or until notified, 0 loops at once, and a negative value
                    // waits until notified.
                    synchronized (sendActionLock) {
                        // The interrupt from requestStop ends either wait; the exception is
                        // swallowed, and the while test then sees loop false.
                        try {
                            if (waitTime > 0) {
                                sendActionLock.wait(waitTime);
                            } else if (waitTime < 0 && pingbackCache.pollEvent() == null) { // none came in since the poll
                                sendActionLock.wait();
                            }
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
            }
        }

        /**
         * loop is cleared before the interrupt, so the woken thread exits instead of waiting
         * again. The cache is released even if the 5000 ms join times out or is interrupted.
         */
        protected void requestStop() {
            loop = false;
            interrupt();

            try {
                join(5000);
            } catch (InterruptedException e) {
                Logger.logException(e);
            } finally {
                pingbackCache.release();
            }
        }
    }

    /**
     * Keeps everything after the host name (port and path) and puts http plus
     * NetworkUtil.getHostIP in front; e.g. if the name ends at index 25, characters from 25 on are
     * kept.
     */
    private String fixHostAddress(String messageHost) {
        String root = "tracker.example";
        int pos = messageHost.indexOf(root);
        String controlPath = messageHost.substring(pos + root.length());
        return "http://" + NetworkUtil.getHostIP() + controlPath;
    }

    /**
     * Codes 2, 4, 5 and 6 start an IP retry, but only for URLs that contain the same host name
     * fixHostAddress searches for.
     */
    private boolean needRetry(String requestHost, Response.Result result) {
        if (requestHost.indexOf("tracker.example") == -1) // 非正式服务器，不需要重连
            return false;

        return result.getCode() == 2
                || result.getCode() == 4
                || result.getCode() == 5
                || result.getCode() == 6;
    }

    // 构建请求地址
    private String makeRequestURL(String actionType) {
        // E.g. action pay gives the statistic host address followed by /api/pingback/pay.
        return NetworkUtil.getStatisticHostAddress() + REQUEST_BASE_URL + actionType;
    }

    // 构建请求参数
    private String makeDataString(Map<String, String> otherParams, boolean needTotalInfo) {
        if (otherParams == null) {
            otherParams = new HashMap<String, String>();
        }

        // Defaults fill only keys the caller left out, but the system info below is added with
        // putAll and replaces any caller value with the same key.
        if (!otherParams.containsKey("sdk_version")) {
            otherParams.put("sdk_version", "1.0.18");
        }

        if (!otherParams.containsKey("app_lang")) {
            otherParams.put("app_lang", SdkCore.getInstance().getLanguage());
        }

        if (!otherParams.containsKey("channel_id")) {
            otherParams.put("channel_id", SdkCore.getInstance().getChannelId());
        }

        if (!otherParams.containsKey("timestamp")) {
            otherParams.put("timestamp", getUTCTime());
        }

        if (needTotalInfo) {
            otherParams.putAll(SdkCore.getInstance().getDeviceInfo().getTotalSystemInfo());
        } else {
            otherParams.putAll(SdkCore.getInstance().getDeviceInfo().getSimpleSystemInfo());
        }

        return NetworkUtil.makeDataString(otherParams);
    }

    // 获取UTC时间
    private String getUTCTime() {
        // Whole seconds since the epoch as text; e.g. 12,345 ms becomes 12.
        return (System.currentTimeMillis() / 1000) + "";
    }
}
