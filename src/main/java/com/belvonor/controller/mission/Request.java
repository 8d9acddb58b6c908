/*
 * Extends RequestParams with a public way to add form fields and two cookie flags that
 * MissionController hands to HttpClient. Both flags are false until set.
 */
package com.belvonor.controller.mission;

import com.belvonor.app.stack.RequestParams;

/**
 * A request of {@link MissionController}: a POST form to the url. Cookies are left out unless
 * asked for: setUseCookie sends the cookie stored for the url's origin, setSaveCookie stores the
 * cookies the server sets.
 */
public class Request extends RequestParams {

    private boolean useCookie = false;
    private boolean saveCookie = false;

    /**
     * Each call adds one form field through RequestParams.addParam.
     */
    public void addRequestParam(String paramName, String paramValue) {
        addParam(paramName, paramValue);
    }

    public boolean isUseCookie() {
        return useCookie;
    }

    public void setUseCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

    public boolean isSaveCookie() {
        return saveCookie;
    }

    public void setSaveCookie(boolean saveCookie) {
        this.saveCookie = saveCookie;
    }

}
