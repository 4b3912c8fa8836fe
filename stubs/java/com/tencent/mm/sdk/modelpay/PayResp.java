package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stands in for the WeChat SDK's PayResp (no registry serves the SDK here): the answer to a PayReq.
 */
public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
