/*
 * A singleton, created on first use, that starts a verification through ServiceTask. addParams
 * sends country and number, and parse builds a VerifyResponse, which reaches the StatelessRequest
 * on the main thread. Its constructor is package-private, not private, which lets VerifyStarter
 * extend it and reuse the same path, fields and parser.
 */
package app.verify.task;

import android.net.Uri;

import app.ContextHolder;
import app.verify.model.CheckVerificationRequest;
import app.verify.request.StatelessRequest;
import app.verify.response.StatusConverter;
import app.verify.response.VerifyResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a verification: posts country and number to "verify/json" and reads back
 * {code, status, message}.
 */
public class StatelessVerifier extends ServiceTask<VerifyResponse> {
    private static StatelessVerifier instance;

    StatelessVerifier() {
    }

    public static synchronized StatelessVerifier getInstance() {
        if (instance == null) {
            instance = new StatelessVerifier();
        }
        return instance;
    }

    /**
     * Runs the request last given to setRequest.
     */
    public void execute(ContextHolder context, StatelessRequest statelessRequest) {
        // The request comes from setRequest, not from the ContextHolder, so setRequest must have
        // run first.
        this.execute(this.getRequest(), statelessRequest);
    }

    public void execute(CheckVerificationRequest request, StatelessRequest statelessRequest) {
        this.send(request, statelessRequest);
    }

    @Override
    String getPath() {
        return "verify/json";
    }

    @Override
    void addParams(Uri.Builder params, CheckVerificationRequest request) {
        params.appendQueryParameter("country", request.getCountry());
        params.appendQueryParameter("number", request.getNumber());
    }

    @Override
    VerifyResponse parse(JSONObject json) throws JSONException {
        // A missing code makes getInt throw, and ServiceTask reports that as INTERNAL_ERR; a
        // missing status or message only leaves that field null.
        return new VerifyResponse(json.getInt("code"), StatusConverter.toUserStatus(json.optString("status", null)), json.optString("message", null));
    }
}
