package com.tencent.tauth;

/**
 * Stands in for the QQ SDK's IUiListener (no registry serves the SDK here): the outcome of a QQ call.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
