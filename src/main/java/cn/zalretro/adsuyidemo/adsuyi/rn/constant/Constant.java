/*
 * Holds one shared static string that is null until some code assigns it.
 */
package cn.zalretro.adsuyidemo.adsuyi.rn.constant;

public class Constant {

    public static String ONLY_SUPPORT_PLATFORM;
}
