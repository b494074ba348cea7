/*
 * Each subclass supplies a path, the form fields and a JSON parser. send runs the POST on a
 * background thread and delivers the result to a BaseRequest on the main thread. The stored
 * request is shared by every caller of the same singleton subclass, so setRequest must run before
 * any execute that reads getRequest.
 */
package app.verify.task;

import android.net.Uri;
import android.os.AsyncTask;

import app.network.BaseRequest;
import app.verify.core.ErrorCode;
import app.verify.model.CheckVerificationRequest;

import com.qualavex.hhpartner.config.ApiKeys;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared part of the verification tasks: keeps the current request, posts it as a form to one path
 * under the web service URL off the main thread, and hands the parsed JSON reply to the
 * BaseRequest on the main thread. An I/O failure (including any HTTP status of 400 or more) goes
 * to onException, and a reply that is not the expected JSON to onError with INTERNAL_ERR.
 */
abstract class ServiceTask<T> {
    /**
     * Mutable state shared by every user of a singleton subclass. send captures its request
     * argument, so a later setRequest does not affect a call already in flight.
     */
    private CheckVerificationRequest request;

    public void setRequest(CheckVerificationRequest request) {
        this.request = request;
    }

    public CheckVerificationRequest getRequest() {
        return this.request;
    }

    abstract String getPath();

    abstract void addParams(Uri.Builder params, CheckVerificationRequest request);

    abstract T parse(JSONObject json) throws JSONException;

    void send(final CheckVerificationRequest request, final BaseRequest<T> handler) {
        // doInBackground returns either the parsed value or the caught exception as one Object,
        // and onPostExecute tells them apart by type.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return ServiceTask.this.parse(ServiceTask.this.post(request));
                } catch (IOException | JSONException e) {
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                // Only one handler method runs for each send, always on the main thread.
                if (result instanceof IOException)
                    handler.onException((IOException) result);
                else if (result instanceof JSONException)
                    handler.onError(ErrorCode.INTERNAL_ERR, ((JSONException) result).getMessage());
                else
                    handler.onSuccess((T) result);
            }
        }.execute();
    }

    private JSONObject post(CheckVerificationRequest request) throws IOException, JSONException {
        Uri.Builder params = new Uri.Builder();
        this.addParams(params, request);
        // For example, country US and number 15550100 give the body country=US&number=15550100,
        // with values percent-encoded by Uri.Builder.
        byte[] body = params.build().getEncodedQuery().getBytes("UTF-8");

        // The path is appended to the base URL with no separator added, so any slash must come
        // from the base.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiKeys.webServiceUrl + this.getPath()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            // Closing the output stream completes the request body before the reply is read.
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line JSON reply is joined into one line,
            // which JSONObject still parses.
            while ((line = reader.readLine()) != null) {
                reply.append(line);
            }
            reader.close();
            return new JSONObject(reply.toString());
        } finally {
            // Runs on success and on any exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
