/*
 * Builds the backend service and login servlet URIs for three production levels when the class
 * loads. Each getter then picks one of them using IszApplication.getProdLevel(): level 5 and level
 * 1 get their own hosts, and any other level gets the production host. Setting the system property
 * replaces all three hosts with one.
 */
package com.bravara.isz.androidcockpit.service;

import com.bravara.isz.androidcockpit.core.IszApplication;

import java.net.URI;
import java.net.URISyntaxException;

public final class IszUris {

    /** When set (e.g. "http://127.0.0.1:8089"), this host replaces the host of every level. */
    private static final String HOST_PROPERTY = "isz.backend.host";

    /**
     * The property is read once when the class loads; setting it afterwards does not change these
     * hosts.
     */
    private static final String TEST_HOST = System.getProperty(HOST_PROPERTY, "http://qa.backend.example");

    private static final String ABNAHME_HOST = System.getProperty(HOST_PROPERTY, "https://uat.backend.example");

    private static final String PRODUKTIV_HOST = System.getProperty(HOST_PROPERTY, "https://www.backend.example");

    private static final String IISZ_LOGIN_SERVLET = "/portal-login/iisz";

    private static final String ANDROIDCOCKPITSERVICE = "/cockpitwebbackend/services/androidCockpitService";

    public static final URI ANDROIDCOCKPITSERVICE_1;

    public static final URI ANDROIDCOCKPITSERVICE_5;
    
    public static final URI ANDROIDCOCKPITSERVICE_2;

    public static final URI IISZ_LOGIN_SERVLET_1;

    public static final URI IISZ_LOGIN_SERVLET_5;
    
    public static final URI IISZ_LOGIN_SERVLET_2;

    static {
        // A malformed host makes the static initializer throw, so the class fails to load with
        // ExceptionInInitializerError.
        try {
            ANDROIDCOCKPITSERVICE_1 = new URI(TEST_HOST + ANDROIDCOCKPITSERVICE);
            ANDROIDCOCKPITSERVICE_5 = new URI(ABNAHME_HOST + ANDROIDCOCKPITSERVICE);
            ANDROIDCOCKPITSERVICE_2 = new URI(PRODUKTIV_HOST + ANDROIDCOCKPITSERVICE);
            IISZ_LOGIN_SERVLET_1 = new URI(TEST_HOST + IISZ_LOGIN_SERVLET);
            IISZ_LOGIN_SERVLET_5 = new URI(ABNAHME_HOST + IISZ_LOGIN_SERVLET);
            IISZ_LOGIN_SERVLET_2 = new URI(PRODUKTIV_HOST + IISZ_LOGIN_SERVLET);
        }
        catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Example: level 5 returns ANDROIDCOCKPITSERVICE_5, while level 3 falls to the default and
     * returns the production URI.
     */
    public static URI getAndroidCockpitServiceURI() {
        switch (IszApplication.getProdLevel()) {
            case 5:
                return ANDROIDCOCKPITSERVICE_5;
            case 1:
                return ANDROIDCOCKPITSERVICE_1;
            default:
                return ANDROIDCOCKPITSERVICE_2;
        }
    }

    /**
     * Uses the same level mapping as getAndroidCockpitServiceURI, so the login servlet and the
     * service always point to the same host.
     */
    public static URI getIIszLoginServletURI() {
        switch (IszApplication.getProdLevel()) {
            case 5:
                return IISZ_LOGIN_SERVLET_5;
            case 1:
                return IISZ_LOGIN_SERVLET_1;
            default:
                return IISZ_LOGIN_SERVLET_2;
        }
    }

}
