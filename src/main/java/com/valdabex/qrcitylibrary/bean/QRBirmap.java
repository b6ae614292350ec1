package com.valdabex.qrcitylibrary.bean;

/**
 * The QR data answer JS gets as JSON: the status, the QR payload (ISO-8859-1 text) and the message.
 */
public class QRBirmap {
    private final String resultCode;
    private final String result;
    private final String errorText;

    public QRBirmap(String resultCode, String result, String errorText) {
        this.resultCode = resultCode;
        this.result = result;
        this.errorText = errorText;
    }
}
