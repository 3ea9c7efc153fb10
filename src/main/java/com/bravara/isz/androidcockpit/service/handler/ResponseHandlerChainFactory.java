/*
 * Chooses the response handler for a request, keyed by the string resource ID that names the
 * request, and passes the caller's callback into the new handler. Each call builds a fresh handler
 * instance.
 */
package com.bravara.isz.androidcockpit.service.handler;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;
import com.bravara.isz.androidcockpit.provider.CallbackAdapter;

public class ResponseHandlerChainFactory {

    public HttpResponseHandler createResponseHandler(final int requestCode, final CallbackAdapter callback) {

        HttpResponseHandler responseHandler = null;
        switch (requestCode) {

            case R.string.req_getCO2Factor:
                responseHandler = new CO2FactorHandler(callback);
                break;

            case R.string.req_getMaxPowerCurrentMonth:
                responseHandler = new MaxPowerCurrentMonthHandler(callback);
                break;

            case R.string.req_getAggregationsDates:
                responseHandler = new AggregationHandler(callback);
                break;

            case R.string.req_getForecast:
                responseHandler = new ForecastHandler(callback);
                break;

            case R.string.req_setSparzielConfiguration:
                responseHandler = new VoidHandler(callback);
                break;

            case R.string.req_getSparzielState:
                responseHandler = new SparzielStateHandler(callback);
                break;

            // Any request code not listed ends up here and the method returns null, so callers
            // have to check for null before using the result.
            default:
                break;
        }

        return responseHandler;
    }
}
