/*
 * Generic envelope that server answers are read into: a result code, its description and a payload
 * whose type varies with each call.
 */
package com.torderix.tjsdk.entity;

/**
 * The metro server's answer envelope: resultCode "0000" is success.
 */
public class BaseResponseEntity<T> {
    private String resultCode;
    private String resultDesc;
    /**
     * T is erased at runtime, so whoever parses into this class must supply the full generic type
     * for resultData to be built as T.
     */
    private T resultData;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public T getResultData() {
        return resultData;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }
}
