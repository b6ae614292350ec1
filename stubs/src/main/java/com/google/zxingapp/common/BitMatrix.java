// Stand-in for the QR encoder bundled under a renamed package (no registry serves it under this
// name): only the names and members used, handing the work on to com.google.zxing:core.
package com.google.zxingapp.common;

public class BitMatrix {
    private final com.google.zxing.common.BitMatrix matrix;

    public BitMatrix(com.google.zxing.common.BitMatrix matrix) {
        this.matrix = matrix;
    }

    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }
}
