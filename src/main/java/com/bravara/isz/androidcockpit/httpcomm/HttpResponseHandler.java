/*
 * Callback that receives either a response body string or an error resource id.
 */
package com.bravara.isz.androidcockpit.httpcomm;

public interface HttpResponseHandler {

	public void handleResponse(final String result);

	public void handleError(final int resId);
}
