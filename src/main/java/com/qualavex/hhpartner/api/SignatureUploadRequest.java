/*
 * Uploads a reservation's customer and driver signature files. The constructor attaches both files
 * to RequestParams, and uploadSignatures PUTs them as a multipart body to
 * "baseaccountreservationsignatures/<id>/" through AuthMultipartApi. A JSON-object success goes to
 * onObjectLoaded and a JSON-object failure to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import java.io.File;
import java.io.FileNotFoundException;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureUploadRequest
{
    private JsonObjectListener listener;
    private String token;
    private int id;
    /**
     * Holds the file parts, and may be empty or hold only the customer file when a file was
     * missing at construction.
     */
    private com.loopj.android.http.RequestParams params;

    public SignatureUploadRequest(
            JsonObjectListener listener,
            String token,
            int id,
            String customerSignaturePath,
            String driverSignaturePath)
    {
        this.listener = listener;
        this.token = token;
        this.id = id;
        this.params = new com.loopj.android.http.RequestParams();

        // params.put is what can throw FileNotFoundException. A missing customer file also skips
        // adding the driver file, the object is still built, and the upload sends whatever params
        // already holds.
        try
        {
            // A null path makes new File throw NullPointerException, which the catch below does
            // not handle.
            File customerSignatureFile = new File(customerSignaturePath);
            File driverSignatureFile = new File(driverSignaturePath);

            params.put("customer_signature", customerSignatureFile);
            // If only the driver file is missing, the customer file is already in params and is
            // still sent.
            params.put("driver_signature", driverSignatureFile);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends params through sendAuthorizedPut to "baseaccountreservationsignatures/<id>/".
     * onObjectUpdated receives the failure response.
     */
    public void uploadSignatures() throws JSONException
    {
        // id 77 gives the path "baseaccountreservationsignatures/77/".
        AuthMultipartApi.sendAuthorizedPut(
                "baseaccountreservationsignatures/" + String.valueOf(id) + "/",
                token,
                params,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        // The listener runs before super.onSuccess, so a throwing listener skips
                        // the base handling.
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                }
        );
    }
}
