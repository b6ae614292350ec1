/*
 * Turns a string into a QR bitmap using ZXing. The Builder collects colours, margin and size;
 * encode renders the matrix into an ARGB pixel array and then a Bitmap. Any failure comes back as
 * null, so callers must check for it.
 */
package com.valdabex.qrcitylibrary.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws text as a QR bitmap; the text's chars are taken as ISO-8859-1 bytes, so every payload byte
 * survives.
 */
public class QRCodeEncode {
    private final Builder builder;

    private QRCodeEncode(Builder builder) {
        this.builder = builder;
    }

    /** The bitmap, or null when the text cannot be encoded. */
    public Bitmap encode(String contents) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            // ZXing's margin is the quiet zone counted in QR modules, not in pixels.
            hints.put(EncodeHintType.MARGIN, builder.padding);
            // If the requested size is smaller than the code needs, ZXing returns a larger matrix,
            // and the loop below draws only its top-left width×height part.
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, builder.width, builder.height, hints);
            // Pixels are stored row by row: with width 300, the point x=5, y=2 goes to index 605.
            int[] pixels = new int[builder.width * builder.height];
            for (int y = 0; y < builder.height; y++) {
                for (int x = 0; x < builder.width; x++) {
                    pixels[y * builder.width + x] = matrix.get(x, y) ? builder.codeColor : builder.backgroundColor;
                }
            }
            // With width or height left at 0, creating the bitmap throws and encode returns null.
            Bitmap bitmap = Bitmap.createBitmap(builder.width, builder.height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, builder.width, 0, 0, builder.width, builder.height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {
        /**
         * Colours default to 0, which in ARGB is fully transparent, so both colours need setting
         * for a visible code.
         */
        private int backgroundColor;
        private int codeColor;
        private int padding;
        private int width;
        private int height;

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setCodeColor(int color) {
            codeColor = color;
            return this;
        }

        public Builder setOutputBitmapPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            this.height = height;
            return this;
        }

        public QRCodeEncode build() {
            return new QRCodeEncode(this);
        }
    }
}
