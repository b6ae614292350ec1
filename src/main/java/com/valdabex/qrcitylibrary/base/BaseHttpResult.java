package com.valdabex.qrcitylibrary.base;

/**
 * An answer: result "ok" or not, the code, the response and the business data.
 */
public class BaseHttpResult<T> {
    private String result;
    private String code;
    private BaseResObject response;
    private T bizModel;

    public String getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public BaseResObject getResponse() {
        return response;
    }

    public T getBizModel() {
        return bizModel;
    }
}
