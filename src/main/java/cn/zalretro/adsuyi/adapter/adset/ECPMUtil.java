/*
 * Returns an ad's eCPM from the SDK, or 0 for null.
 */
package cn.zalretro.adsuyi.adapter.adset;

import com.kc.openset.ad.base.BaseOSETAdImp;

public class ECPMUtil {

    public static int getEcpm(BaseOSETAdImp imp){

        if(imp == null)
            return 0;

        return imp.getECPM();

    }

}
