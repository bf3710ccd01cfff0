/*
 * Abstract ThirdPlatform base that keeps the parameter map it is given and answers getParam by
 * looking the key up in that map.
 */
package com.cyroza.engine.thirdplatform;

import com.garnetix.engine.thirdplatform.ThirdPlatform;

import java.util.Map;

public abstract class BaseThirdPlatform implements ThirdPlatform {
    protected Map<String, String> paramMap;

    public BaseThirdPlatform(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    @Override
    public String getParam(String key) {
        return paramMap.get(key);
    }
}
