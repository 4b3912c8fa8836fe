package com.tencent.tauth;

/**
 * Stands in for the QQ SDK's UiError (no registry serves the SDK here): why a QQ call failed.
 */
public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
