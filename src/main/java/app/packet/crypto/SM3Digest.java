/*
 * Computes the SM3 hash. processWord packs each 4 input bytes big-endian into x, and every 16
 * words trigger processBlock, which expands them to 68 words and compresses them into the chaining
 * value v. doFinal pads the message, appends its bit length and writes v out as 32 bytes. reset,
 * which the constructor and doFinal both call, reloads v from IV and clears the counters, so one
 * object can hash many messages in turn.
 */
package app.packet.crypto;

/**
 * SM3 (GB/T 32905): 32-byte digest over 64-byte blocks, fed word by word by BufferedDigest.
 */
public class SM3Digest extends BufferedDigest {
    private static final int[] IV = {
            0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600,
            0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e};

    private final int[] v = new int[8];
    /**
     * x[0..15] hold the current block, and processBlock fills x[16..67] with the expanded words.
     */
    private final int[] x = new int[68];
    private int xOff;

    public SM3Digest() {
        reset();
    }

    public void reset() {
        System.arraycopy(IV, 0, v, 0, 8);
        xOff = 0;
        bufferOffset = 0;
        byteCount = 0;
    }

    @Override
    public void processWord(byte[] input, int offset) {
        x[xOff++] = (input[offset] & 0xff) << 24 | (input[offset + 1] & 0xff) << 16
                | (input[offset + 2] & 0xff) << 8 | (input[offset + 3] & 0xff);
        if (xOff == 16) processBlock();
    }

    /** Pads the message, writes the digest to out at offset and starts over. */
    public int doFinal(byte[] out, int offset) {
        // The message length in bits, taken before any padding byte goes in.
        long bitLength = byteCount << 3;
        // Example with a 5-byte message: 0x80 plus two zero bytes complete the second word, so
        // xOff is 2; zeros then fill x up to index 14, and the length 40 goes in the last two
        // words.
        update((byte) 0x80);
        while (bufferOffset != 0) update((byte) 0);
        // With 15 words already filled, the two length words do not fit, so this block is closed
        // with zeros and the length goes into a new block.
        if (xOff > 14) processBlock();
        while (xOff < 14) x[xOff++] = 0;
        x[xOff++] = (int) (bitLength >>> 32);
        x[xOff++] = (int) bitLength;
        processBlock();
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 4; j++) out[offset + 4 * i + j] = (byte) (v[i] >>> (24 - 8 * j));
        }
        reset();
        return 32;
    }

    @Override
    public void processBlock() {
        while (xOff < 16) x[xOff++] = 0;
        for (int j = 16; j < 68; j++) {
            int w = x[j - 16] ^ x[j - 9] ^ Integer.rotateLeft(x[j - 3], 15);
            x[j] = (w ^ Integer.rotateLeft(w, 15) ^ Integer.rotateLeft(w, 23))
                    ^ Integer.rotateLeft(x[j - 13], 7) ^ x[j - 6];
        }
        int a = v[0], b = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
        for (int j = 0; j < 64; j++) {
            // The T_j constant, the first value for rounds 0–15 and the second for rounds 16–63;
            // the rotation by j % 32 is the standard's own.
            int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
            int a12 = Integer.rotateLeft(a, 12);
            int ss1 = Integer.rotateLeft(a12 + e + Integer.rotateLeft(t, j % 32), 7);
            int ss2 = ss1 ^ a12;
            int ff = j < 16 ? a ^ b ^ c : (a & b) | (a & c) | (b & c);
            int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
            // x[j] ^ x[j + 4] is the W' word, which is why the expansion must run up to index 67.
            int tt1 = ff + d + ss2 + (x[j] ^ x[j + 4]);
            int tt2 = gg + h + ss1 + x[j];
            d = c;
            c = Integer.rotateLeft(b, 9);
            b = a;
            a = tt1;
            h = g;
            g = Integer.rotateLeft(f, 19);
            f = e;
            e = tt2 ^ Integer.rotateLeft(tt2, 9) ^ Integer.rotateLeft(tt2, 17);
        }
        // SM3 folds the round result into the chaining value by XOR, not by addition.
        v[0] ^= a; v[1] ^= b; v[2] ^= c; v[3] ^= d;
        v[4] ^= e; v[5] ^= f; v[6] ^= g; v[7] ^= h;
        xOff = 0;
    }
}
