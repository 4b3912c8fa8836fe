package com.tencent.mm.sdk.modelbase;

/**
 * Stands in for the WeChat SDK's BaseResp (no registry serves the SDK here): WeChat's answer to
 * a request, errCode being one of ErrCode.
 */
public abstract class BaseResp {

    /**
     * Lacks the SDK's ERR_COMM (-1) and ERR_SENT_FAILED (-3).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;

    /** The type of the request answered: 1 sign-in, 2 share, 5 payment. */
    public abstract int getType();
}
