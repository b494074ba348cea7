/*
 * Interprets responses to starting a verification and reports them to a VerifyCallback. Codes 0,
 * 56 and 57 are judged by the returned user status, code 3 re-runs the StatelessVerifier singleton
 * with its stored request and this handler, code 66 has its own error, and any other code goes to
 * onErrorCode.
 */
package app.verify.request;

import app.network.BaseRequest;
import app.verify.core.ErrorCode;
import app.verify.core.UserStatus;
import app.verify.response.VerifyResponse;
import app.verify.task.StatelessVerifier;

public class StatelessRequest extends BaseRequest<VerifyResponse> {

    public StatelessRequest(VerifyCallback verifyCallback) {
        super(verifyCallback);
    }

    @Override
    public void onSuccess(VerifyResponse verifyResponse) {
        switch(verifyResponse.getCode()) {
            case 0:
            case 56:
            case 57:
                // Pending and verified go out as statuses, expired and blacklisted as failures;
                // any other status, e.g. USER_NEW or null, becomes INTERNAL_ERR.
                UserStatus status = verifyResponse.getStatus();
                if (status == UserStatus.USER_PENDING)
                    this.getCallback().onStatus(UserStatus.USER_PENDING);
                else if (status == UserStatus.USER_EXPIRED)
                    this.getCallback().onFailure(ErrorCode.USER_EXPIRED);
                else if (status == UserStatus.USER_BLACKLISTED)
                    this.getCallback().onFailure(ErrorCode.USER_BLACKLISTED);
                else if (status == UserStatus.USER_VERIFIED)
                    this.getCallback().onStatus(UserStatus.USER_VERIFIED);
                else
                    this.getCallback().onFailure(ErrorCode.INTERNAL_ERR);
                break;
            case 3:
                StatelessVerifier.getInstance().execute(StatelessVerifier.getInstance().getRequest(), this);
                break;
            case 66:
                this.getCallback().onFailure(ErrorCode.INVALID_USER_STATUS_FOR_STATELESS_VERIFICATION);
                break;
            default:
                this.getCallback().onErrorCode(verifyResponse.getCode());

        }

    }

    @Override
    public void onError(ErrorCode error, String message) {
        this.getCallback().onFailure(error);
    }
}
