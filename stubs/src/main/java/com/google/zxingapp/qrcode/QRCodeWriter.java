// Stand-in for the QR encoder bundled under a renamed package (no registry serves it under this
// name): only the names and members used, handing the work on to com.google.zxing:core.
package com.google.zxingapp.qrcode;

import com.google.zxing.WriterException;
import com.google.zxingapp.BarcodeFormat;
import com.google.zxingapp.EncodeHintType;
import com.google.zxingapp.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class QRCodeWriter {
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        Map<com.google.zxing.EncodeHintType, Object> zxingHints = new HashMap<>();
        for (Map.Entry<EncodeHintType, ?> hint : hints.entrySet()) {
            Object value = hint.getValue() instanceof Enum
                    ? com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.valueOf(((Enum<?>) hint.getValue()).name())
                    : hint.getValue();
            zxingHints.put(com.google.zxing.EncodeHintType.valueOf(hint.getKey().name()), value);
        }
        return new BitMatrix(new com.google.zxing.qrcode.QRCodeWriter().encode(contents,
                com.google.zxing.BarcodeFormat.valueOf(format.name()), width, height, zxingHints));
    }
}
