// Stand-in for the QR encoder bundled under a renamed package (no registry serves it under this
// name): only the names and members used, handing the work on to com.google.zxing:core.
package com.google.zxingapp.qrcode.decoder;

public enum ErrorCorrectionLevel {
    M
}
