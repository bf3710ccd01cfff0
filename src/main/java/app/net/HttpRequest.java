/*
 * Holds one outgoing call: the target address, the form parameters, the HTTP method (POST by
 * default) and the Response callback. It also holds volatile state flags that the connector and
 * other threads read. The setters return this so calls can be chained. connect hands the request
 * to the SdkCore connector, onConnectStart and onConnectStop mark processing and finished around
 * the transfer, and reset clears all three flags so the object can be sent again.
 */
package app.net;

import com.garnetix.network.Response;

import java.util.HashMap;
import java.util.Map;

import app.core.SdkCore;

public class HttpRequest {

	public String requestAddress;
	
    /**
     * getParamMap returns this same map, so callers and connectors all modify one shared instance.
     * A repeated key overwrites the earlier value.
     */
    public Map<String, String> paramMap = new HashMap<String, String>();
    /**
     * The connector compares this value with "GET"; any other value is sent as a POST.
     */
    public String requestMethod = "POST";

    public Response response;
    /**
     * The flags are volatile so a change made on one thread is seen by the thread that runs the
     * call.
     */
    public volatile boolean interrupted = false;
    public volatile boolean finished = false;
    public volatile boolean processing = false;

    
    public HttpRequest() {}

    /**
     * 执行请求
     */
    public void connect() {
    	SdkCore.getInstance().getConnector().connect(this);
    }
    
    
    public HttpRequest addParam(String key, String value) {
        paramMap.put(key, value);
        return this;
    }
    
	/**
	 * Set API to connect with http.
	 * @param action
	 */
	public HttpRequest setRequestAddress(String action) {
		this.requestAddress = action;
        return this;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public Map<String, String> getParamMap() {
		return this.paramMap;
	}

    /**
     * The callback won't be invoked if the request has been
     * interrupted.<br/>
     * @see HttpConnector#connect(HttpRequest)
     */
    public void interrupt() {
        // OkHttpConnector checks this flag only in deliverResult, so interrupting a request
        // suppresses the callback but not the network call itself.
        interrupted = true;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isProcessing() {
        return processing;
    }

	public void onConnectStart() {
        processing = true;
    }


	/**
	 * A stopped request counts as finished until reset clears the flag again.
	 */
	public void onConnectStop() {
        processing = false;
        finished = true;
    }

    /**
     * Resets the request state.
     */
    public void reset() {
        interrupted = false;
        finished = false;
        processing = false;
    }

    public Response getResponse() {
        return response;
    }

    public HttpRequest setResponse(Response response) {
        this.response = response;
        return this;
    }

    public HttpRequest setRequestMethod(String method) {
        this.requestMethod = method;
        return this;
    }

    public String getRequestMethod() {
        return this.requestMethod;
    }
}
