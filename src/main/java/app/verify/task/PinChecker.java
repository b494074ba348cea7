/*
 * A singleton, created on first use, that sends a PIN check through ServiceTask. addParams
 * supplies country, number and pin from the CheckVerificationRequest, and ServiceTask posts them.
 * parse turns the reply into a CheckResponse, which reaches the CheckRequest on the main thread.
 * The ContextHolder overload takes its request from setRequest, so setRequest must run first.
 */
package app.verify.task;

import android.net.Uri;

import app.ContextHolder;
import app.verify.model.CheckVerificationRequest;
import app.verify.request.CheckRequest;
import app.verify.response.CheckResponse;
import app.verify.response.StatusConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a PIN: posts country, number and pin to "verify/check/json" and reads back
 * {code, status}.
 */
public class PinChecker extends ServiceTask<CheckResponse> {
    private static PinChecker instance;

    private PinChecker() {
    }

    /**
     * Synchronized, so two threads cannot each create an instance on first use.
     */
    public static synchronized PinChecker getInstance() {
        if (instance == null) {
            instance = new PinChecker();
        }
        return instance;
    }

    /**
     * Runs the request last given to setRequest.
     */
    public void execute(ContextHolder context, CheckRequest checkRequest) {
        this.execute(this.getRequest(), checkRequest);
    }

    public void execute(CheckVerificationRequest request, CheckRequest checkRequest) {
        this.send(request, checkRequest);
    }

    @Override
    String getPath() {
        return "verify/check/json";
    }

    @Override
    void addParams(Uri.Builder params, CheckVerificationRequest request) {
        params.appendQueryParameter("country", request.getCountry());
        params.appendQueryParameter("number", request.getNumber());
        params.appendQueryParameter("pin", request.getPin());
    }

    @Override
    CheckResponse parse(JSONObject json) throws JSONException {
        // getInt throws JSONException when code is missing, and ServiceTask reports that as
        // INTERNAL_ERR; a missing status only gives null.
        return new CheckResponse(json.getInt("code"), StatusConverter.toUserStatus(json.optString("status", null)));
    }
}
