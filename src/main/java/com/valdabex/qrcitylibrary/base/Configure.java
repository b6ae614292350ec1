/*
 * Holds two secret strings, an app version and a public key in static fields. The static
 * initializer fills them through init when the class is first loaded, and calling init again
 * resets them to the same values.
 */
package com.valdabex.qrcitylibrary.base;

/**
 * @description: 配置管理类
 */
public class Configure {
    public static String dt_secret;//加密串
    public static String gj_secret;//加密串
    public static String app_version;
    public static String public_key;

    public static void init() {
        dt_secret = "YOUR_DT_SECRET";
        gj_secret = "YOUR_GJ_SECRET";
        app_version = "1.0.1";
        public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWlK6FPQLYXOH3mxERvEt1aVtRwWFAsKRkMaMHQMqxvCMQsYIRxVq5Nls/2mpOpZT44PJItr4C1g3skTbkvzxSBU2RTdDK3rZ/TseQU1bUbnv7ScVpiIUYQjgqQvnKciX61/pc5z3Dp3Uw4Dk39l9XUTol98iI8s/6BYNTI/F0ZQIDAQAB";
    }
    static {
        init();
    }
}
