package com.valdabex.qrcitylibrary.base;

/**
 * The "response" part of an answer: its error code and text.
 */
public class BaseResObject {
    private String errorCode;
    private String errorText;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
