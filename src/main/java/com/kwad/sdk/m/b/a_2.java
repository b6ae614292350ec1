/*
 * Sends one detection record, labelled "ad_client_apm_log" and "ad_sdk_detect_info"/"stats_ranger"
 * with value 1.0, through a single chained call.
 */
package com.kwad.sdk.m.b;

import com.kwad.sdk.commercial.c_2;
import com.kwad.sdk.commercial.d_2;
import com.kwad.sdk.m.b.a.e;

public class a_2 {
    public static final String TAG = "Ranger_" + "a";

    // 以 APM 日志上报检测信息
    public static void a(e detectInfo) {
        c_2.d(d_2.In().do__2("ad_client_apm_log").g(1.0).Q("ad_sdk_detect_info", "stats_ranger").A(detectInfo)
                .a(com.kwai.adclient.kscommerciallogger.model.a_2.buA));
    }
}
