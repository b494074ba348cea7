/*
 * Interprets pin-check responses for a VerifyCallback: code 0 passes the response's user status
 * on, code 3 re-runs the PinChecker singleton with its stored request and this handler, and any
 * other code goes to onErrorCode.
 */
package app.verify.request;

import app.network.BaseRequest;
import app.verify.core.ErrorCode;
import app.verify.response.CheckResponse;
import app.verify.task.PinChecker;

public class CheckRequest extends BaseRequest<CheckResponse> {

    public CheckRequest(VerifyCallback verifyCallback) {
        super(verifyCallback);
    }

    @Override
    public void onSuccess(CheckResponse checkResponse) {
        switch(checkResponse.getCode()) {
            case 0:
                this.getCallback().onStatus(checkResponse.getStatus());
                break;
            case 3:
                PinChecker.getInstance().execute(PinChecker.getInstance().getRequest(), this);
                break;
            default:
                this.getCallback().onErrorCode(checkResponse.getCode());
        }

    }

    @Override
    public void onError(ErrorCode errorCode, String message) {
        this.getCallback().onFailure(errorCode);
    }
}
