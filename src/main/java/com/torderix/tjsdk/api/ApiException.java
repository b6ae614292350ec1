package com.torderix.tjsdk.api;

/**
 * An error answer: the server's resultCode (4 characters) or the SDK's own code (5 characters),
 * with its message. Stored as JSON in the ride-code cache, so fastjson rebuilds it through the
 * message constructor and setCode.
 */
public class ApiException extends RuntimeException {
    private String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(String message) {
        super(message);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
