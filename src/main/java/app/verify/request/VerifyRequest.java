/*
 * Routes VerifyResponse results to a VerifyHandler for a fixed VerifyTarget: code 0 reports
 * success, code 3 re-runs the VerifyStarter singleton with its stored request and this handler,
 * and other codes go to the handler's onError, converted by toErrorCode and paired with the
 * response message.
 */
package app.verify.request;

import app.network.BaseRequest;
import app.verify.core.ErrorCode;
import app.verify.core.VerifyHandler;
import app.verify.core.VerifyTarget;
import app.verify.response.VerifyResponse;
import app.verify.task.VerifyStarter;

import java.io.IOException;

public class VerifyRequest extends BaseRequest<VerifyResponse> {
    private final VerifyTarget target;
    private final VerifyHandler handler;

    public VerifyRequest(VerifyTarget target, VerifyHandler handler, VerifyCallback verifyCallback) {
        super(verifyCallback);
        this.target = target;
        this.handler = handler;
    }

    @Override
    public void onSuccess(VerifyResponse response) {
        switch(response.getCode()) {
            case 0:
                this.handler.onSuccess(this.target);
                break;
            case 3:
                VerifyStarter.getInstance().execute(VerifyStarter.getInstance().getRequest(), this);
                break;
            default:
                this.handler.onError(this.target, toErrorCode(response.getCode()), response.getMessage());
        }

    }

    @Override
    public void onException(IOException exception) {
        this.handler.onException(exception);
    }

    @Override
    public void onError(ErrorCode errorCode, String message) {
        this.handler.onError(this.target, errorCode, message);
    }
}
