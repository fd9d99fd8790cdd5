/*
 * Base class for one Volley web-service call. Subclasses implement parseResponse to read the
 * server's JSON and override success and failedWithError to receive the outcome. The constructor
 * builds the listeners once. getRequestParse (GET) and multipartRequestParse (POST) each return a
 * request whose parseNetworkResponse calls parseResponse on Volley's network thread. Each then
 * delivers an empty JSONObject to the listener, so the parsed data reaches the subclass only
 * through state that parseResponse fills in. Parse and network failures both end in
 * failedWithError with a wrapped exception. The caller must add the returned request to a Volley
 * queue.
 */
package com.bravilin.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravilin.managers.Manager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebServiceOperation {
    public Request request;

    protected Response.Listener<JSONObject> listener;
    protected Response.Listener<String> stringListener;
    protected Response.ErrorListener errorListener;
    protected Boolean isCanceled = false;
    Manager managerRequestingOperation;

    /**
     * Called only when the body is not blank. A JSONException thrown here becomes a ParseError,
     * and any other exception becomes a VolleyError; either way errorListener ends in
     * failedWithError.
     */
    public abstract void parseResponse(JSONObject jsonanswer) throws JSONException;

    public WebServiceOperation(Manager managerRequestingOperation)
    {
        this.managerRequestingOperation = managerRequestingOperation;

        // Receives the empty JSONObject built in parseNetworkResponse, not the server body.
        listener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                success(response);

            }
        };

        // The string body is ignored, and success gets a fresh empty object.
        stringListener = new Response.Listener<String>() {
            public void onResponse(String response) {
                success(new JSONObject());

            }
        };

        errorListener = new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {

                // Compares exact classes, so a subclass of ServerError takes the generic branch
                // below.
                Class c = error.getClass();
                if (ServerError.class == c) {
                    ServerError errorresp = (ServerError) error;
                    // A server error with a status outside 200–299, such as 500, gets the fixed
                    // "not responding" message. A ServerError with a 2xx status falls through to
                    // the generic message.
                    if (errorresp.networkResponse.statusCode < 200 || errorresp.networkResponse.statusCode >= 300){
                        Exception exception = new IllegalStateException("Erreur : Serveur Ne Repond Pas");
                        failedWithError(exception);
                        return;
                    }
                }

                // Concatenation turns a null getMessage into the text "null".
                Exception exception = new Exception("Erreur :" + error.getMessage());
                failedWithError(exception);
            }
        };
    }

    public Request getRequestParse(String url) {
        // The empty string is the request body. The override below replaces JsonObjectRequest's
        // own body parsing.
        Request<JSONObject> JsonRequest = new JsonObjectRequest(Request.Method.GET, url, "", listener, errorListener) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result = null;
                try {
                    // Decodes the raw bytes with the charset named in the response headers.
                    String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // A blank body, such as whitespace only, skips parseResponse but still counts
                    // as success.
                    if (responseStr != null && responseStr.trim().length() > 0) {
                        JSONObject jsonResponse = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
                        parseResponse(jsonResponse);
                    }
                    // The cache entry comes from the response headers. The delivered object is
                    // always empty.
                    result = Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));

                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));

                } catch (Exception ex) {
                    // Catches anything else, including runtime exceptions from parseResponse, and
                    // reports it as a plain VolleyError.
                    result = Response.error(new VolleyError(ex));
                }
                return result;
            }
        };

        return JsonRequest;
    }

    /**
     * multiPartJSON is sent as the POST body. With type 2, any 200 reply is accepted without
     * reading the body; other types parse like getRequestParse.
     */
    public Request multipartRequestParse(String url, JSONObject multiPartJSON, final int type) {
        Request<JSONObject> JsonRequest = new JsonObjectRequest(Request.Method.POST, url, multiPartJSON, listener, errorListener) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result = null;
                try {

                    // A 200 answer for type 2 is taken as success without parsing the body
                    if(response.statusCode == 200 && type == 2) {
                        result = Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
                        return result;
                    }

                    //PROCESING TO THE DEFAULT JSON PARSING
                    String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // Applies the same blank-body rule as the GET request.
                    if (responseStr != null && responseStr.trim().length() > 0) {
                        JSONObject jsonResponse = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
                        parseResponse(jsonResponse);
                    }
                    result = Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result = Response.error(new ParseError(e));

                } catch (JSONException je) {
                    je.printStackTrace();
                    result = Response.error(new ParseError(je));

                } catch (Exception ex) {
                    result = Response.error(new VolleyError(ex));

                }
                return result;
            }

        };

        return JsonRequest;
    }

    /**
     * Subclasses override this to act on the state that parseResponse filled in; the argument is
     * always an empty object.
     */
    public void success(JSONObject jsonAnswer)
    {
        assert(false) : "method success should have been overriden";
    }

    /**
     * Receives an IllegalStateException for a non-2xx server error, or a plain Exception carrying
     * the Volley error message.
     */
    public void failedWithError(Exception exception)
    {
        assert(false) : "method failedWithError should have been overriden";
    }

    public Manager getManagerRequestingOperation() {
        return managerRequestingOperation;
    }
}
