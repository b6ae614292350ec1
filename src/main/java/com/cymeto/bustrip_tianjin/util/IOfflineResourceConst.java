package com.cymeto.bustrip_tianjin.util;

/**
 * 离线合成资源的参数名。
 */
public interface IOfflineResourceConst {
    // 离线授权的序列号
    String PARAM_SN_NAME = "sn";
}
