/*
 * Request object for MissionController, adding a per-request cookie switch to the app's
 * RequestParams. addParameter is another name for addParam. useCookie is read by
 * MissionController.request and passed on to HttpClient.
 */
package com.belvonor.network.mission;

import com.belvonor.app.stack.RequestParams;

/**
 * A request of {@link MissionController}: a POST form to the url. With setUseCookie(true) it
 * takes part in the cookie session of the url's origin (sends the stored cookie and stores what
 * the server sets).
 */
public class Mission extends RequestParams {

    /**
     * Off unless setUseCookie(true) is called before MissionController.request reads it.
     */
    private boolean useCookie = false;

    public void addParameter(String paramName, String paramValue) {
        addParam(paramName, paramValue);
    }

    public boolean isUseCookie() {
        return useCookie;
    }

    public void setUseCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

}
