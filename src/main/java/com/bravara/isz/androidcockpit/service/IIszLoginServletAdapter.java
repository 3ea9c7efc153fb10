/*
 * Posts username, password and an optional login type as a UTF-8 form to the login servlet of the
 * current production level and returns the response body as it is.
 */
package com.bravara.isz.androidcockpit.service;

import android.util.Log;

import com.bravara.isz.androidcockpit.httpcomm.HttpCommunicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class IIszLoginServletAdapter {

    private static final String LOG_TAG = "IIszLoginServletAdapter";

    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    /**
     * A null targetSystemParam leaves out the logintype field. The success message is logged
     * whenever HttpCommunicator.sync returns without throwing; the response content is not checked
     * here.
     */
    public static String authenticate(String principalParam, String passwordParam, String targetSystemParam) {
        if(LOGD) {
            Log.d(LOG_TAG, "Authentifiziere " + principalParam);
        }
        HttpPost request = new HttpPost();

        BasicNameValuePair principal = new BasicNameValuePair("username", principalParam);
        BasicNameValuePair password = new BasicNameValuePair("password",
                passwordParam);

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(principal);
        params.add(password);
        if (targetSystemParam != null) {
            params.add(new BasicNameValuePair("logintype", targetSystemParam));
        }

        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            // The Content-Type header is taken from the form entity, so it matches the URL-encoded
            // UTF-8 body.
            request.addHeader(entity.getContentType());
            request.setURI(IszUris.getIIszLoginServletURI());
            request.setEntity(entity);
            
            String res = HttpCommunicator.sync(request);
            if(LOGD) {
                Log.d(LOG_TAG, "Authentifikation f\u00fcr " + principalParam + " war erfolgreich.");
            }
            return res;
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this case is turned into an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

}
