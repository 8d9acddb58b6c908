/*
 * Request object for MissionSender: parameters are added through addParameter. setCacheEnabled
 * forwards to RequestParams.setUseCache.
 */
package com.belvonor.network.mission;

import com.belvonor.app.stack.RequestParams;

/**
 * A request of {@link MissionSender}: a POST form to the url. With the cache enabled, the last
 * response is given again when the request fails.
 */
public class MissionParameters extends RequestParams {

    public void addParameter(String paramName, String paramValue) {
        addParam(paramName, paramValue);
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        // This only stores the setting; it takes effect when the request is started.
        setUseCache(cacheEnabled);
    }

}
