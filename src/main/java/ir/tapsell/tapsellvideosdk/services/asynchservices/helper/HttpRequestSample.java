package ir.tapsell.tapsellvideosdk.services.asynchservices.helper;

import android.content.Context;

import java.util.Map;

/**
 * One request for HttpConnectionHelper: the url, the parameters and how they are sent
 * ("POST_BODY": as a JSON body), and what to make of the answer. successfull gets the body of an
 * HTTP 200 answer, failed the status of any other; postPorcess then gets that result on the main
 * thread.
 *
 * @param <P> a value passed along to successfull and failed
 * @param <R> the result handed to postPorcess
 */
public abstract class HttpRequestSample<P, R> {

    public final String url;
    /**
     * Serialized to JSON only when bodyType is "POST_BODY".
     */
    public final Map params;
    public final String bodyType;
    protected Context context;

    public HttpRequestSample(String url, Map params, String bodyType, Context context) {
        this.url = url;
        this.params = params;
        this.bodyType = bodyType;
        this.context = context;
    }

    /**
     * HttpConnectionHelper always passes null for passed.
     */
    public abstract R successfull(String body, P passed);

    public abstract R failed(int status, P passed);

    /**
     * The default does nothing. Subclasses override it to act on the result.
     */
    public void postPorcess(boolean success, R result) {
    }
}
