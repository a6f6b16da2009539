package ir.tapsell.tapsellvideosdk;

import android.content.Context;

import ir.tapsell.tapsellvideosdk.services.asynchservices.helper.HttpRequestSample;

import java.util.Map;

/**
 * A request whose answer is not needed.
 */
public class HttpApiCommunicationNoResponse extends HttpRequestSample<Void, Void> {

    public HttpApiCommunicationNoResponse(String url, Map params, String bodyType, Context context) {
        super(url, params, bodyType, context);
    }

    @Override
    public Void successfull(String body, Void passed) {
        // Both outcomes return null, so postPorcess learns only whether the status was 200.
        return null;
    }

    @Override
    public Void failed(int status, Void passed) {
        // postPorcess is not overridden, so the answer is dropped.
        return null;
    }
}
