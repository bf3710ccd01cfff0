package com.garnetix.engine.thirdplatform;

import java.io.Serializable;
import java.util.Map;

/**
 * A third platform entry of the run config: its class name in this package and its parameters.
 */
public class ThirdPlatformConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Map<String, String> paramMap;

	public ThirdPlatformConfig(String name, Map<String, String> paramMap) {
		this.name = name;
		this.paramMap = paramMap;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}
}
