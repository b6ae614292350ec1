package com.valdabex.qrcitylibrary.bean;

import com.valdabex.qrcitylibrary.base.BaseResObject;

/**
 * Answer to a sign request: the withholding agreement's pre-sign id.
 */
public class WXPayObject extends BaseResObject {
    private AgreementSignInfo agreementSignInfo;

    public static class AgreementSignInfo {
        private String preSignId;

        public String getPreSignId() {
            return preSignId;
        }
    }

    public AgreementSignInfo getAgreementSignInfo() {
        return agreementSignInfo;
    }
}
