package app.verify.task;

import android.net.Uri;

import app.verify.model.CheckVerificationRequest;
import app.verify.request.VerifyRequest;
import app.verify.response.StatusConverter;
import app.verify.response.VerifyResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a verification for a VerifyRequest: the same call as StatelessVerifier, "verify/json"
 * with country and number, read back as {code, status, message}.
 */
public class VerifyStarter extends ServiceTask<VerifyResponse> {
    private static VerifyStarter instance;

    private VerifyStarter() {
    }

    public static synchronized VerifyStarter getInstance() {
        if (instance == null) {
            instance = new VerifyStarter();
        }
        return instance;
    }

    public void execute(CheckVerificationRequest request, VerifyRequest verifyRequest) {
        this.send(request, verifyRequest);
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
        return new VerifyResponse(json.getInt("code"), StatusConverter.toUserStatus(json.optString("status", null)), json.optString("message", null));
    }
}
