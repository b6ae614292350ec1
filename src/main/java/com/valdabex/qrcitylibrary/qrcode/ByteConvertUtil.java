/*
 * Converts between Java integers and byte arrays in two byte orders. ByteToInt, IntToByte and
 * LongToByte put the least significant byte first, while ByteToInt2, IntToByte2 and shortToByte
 * put the most significant byte first. asUnsignedNByteArray fits a BigInteger into a fixed-length
 * unsigned big-endian array. All methods are static and hold no state.
 */
package com.valdabex.qrcitylibrary.qrcode;

import java.math.BigInteger;

/**
 * byte 转换
 */
public class ByteConvertUtil {


    /**
     * Reads only the first four bytes, least significant first, each masked with 0xFF so it adds
     * as 0..255; an array shorter than four throws ArrayIndexOutOfBoundsException. Example: {0x01,
     * 0x02, 0x00, 0x00} gives 1 + (2 << 8) = 513, and a last byte of 0x80 gives a negative int
     * because the shift reaches the sign bit.
     */
    public static int ByteToInt(byte[] bRefArr) {
        int iOutcome = 0;
        int bLoop;

        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop << (8 * 0);
                    break;
                case 1:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop << (8 * 1);
                    break;
                case 2:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop << (8 * 2);
                    break;
                case 3:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop << (8 * 3);
                    break;
            }
        }

        return iOutcome;
    }

    /**
     * Same as ByteToInt but with the first byte most significant: {0x01, 0x02, 0x00, 0x00} gives
     * 0x01020000 = 16908288.
     */
    public static int ByteToInt2(byte[] bRefArr) {
        int iOutcome = 0;
        int bLoop;

        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop << (8 * 3);
                    break;
                case 1:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop << (8 * 2);
                    break;
                case 2:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop << (8 * 1);
                    break;
                case 3:
                    bLoop = bRefArr[i] & 0xFF;
                    iOutcome += bLoop;
                    break;
            }
        }

        return iOutcome;
    }

    /**
     * Writes all eight bytes least significant first, so LongToByte(1) gives 1 followed by seven
     * zeros.
     */
    public static byte[] LongToByte(long loc) {
        byte[] byte_num = new byte[8];
        for (int ix = 0; ix < 8; ++ix) {
            int offset = ix * 8;
            byte_num[ix] = (byte) ((loc >> offset) & 0xff);
        }
        return byte_num;
    }


    /**
     * BigInteger.toByteArray is big-endian two's complement in the fewest bytes, so it may carry a
     * leading zero sign byte. With magLength 1, 255 is {0x00, 0xFF}: the zero is dropped and
     * {0xFF} is returned. With the same magLength, 256 is {0x01, 0x00}, whose leading byte is not
     * zero, so null is returned.
     */
    public static byte[] asUnsignedNByteArray(BigInteger x, int magLength) {
        if (x == null) {
            // 需要转成数字的值错误
            return null;
        }
        byte[] extByte = new byte[magLength];
        if (x.toByteArray().length > magLength + 1) {
            // 该数值转成数组后长度大于需求magLength
            return null;
        }
        if (x.toByteArray().length == magLength + 1) {
            if (x.toByteArray()[0] != 0) {
                // magLength+1位数，最高字节非0，为了放入magLength位数组，高字节不可遗弃，该数字不符合规则，返回空
                return null;
            }
            // magLength+1位数，最高字节为0，为了放入magLength位数组，则最高字节0可遗弃
            System.arraycopy(x.toByteArray(), 1, extByte, 0, magLength);
            return extByte;
        }

        // 无需补码就可放入magLength数组
        System.arraycopy(x.toByteArray(), 0, extByte, magLength - x.toByteArray().length, x.toByteArray().length);
        return extByte;
    }

    /**
     * Least significant byte first, the inverse of ByteToInt: 513 gives {0x01, 0x02, 0x00, 0x00}.
     */
    public static byte[] IntToByte(int num) {
        byte[] byte_num = new byte[4];
        byte_num[0] = (byte) ((num >> 0) & 0xFF);
        byte_num[1] = (byte) ((num >> 8) & 0xFF);
        byte_num[2] = (byte) ((num >> 16) & 0xFF);
        byte_num[3] = (byte) ((num >> 24) & 0xFF);
        return byte_num;
    }
    /**
     * Most significant byte first, the inverse of ByteToInt2.
     */
    public static byte[] IntToByte2(int num) {
        byte[] byte_num = new byte[4];
        byte_num[3] = (byte) ((num >> 0) & 0xFF);
        byte_num[2] = (byte) ((num >> 8) & 0xFF);
        byte_num[1] = (byte) ((num >> 16) & 0xFF);
        byte_num[0] = (byte) ((num >> 24) & 0xFF);
        return byte_num;
    }

    /**
     * Two bytes, high byte first; 0x0102 gives {0x01, 0x02}.
     */
    public static byte[] shortToByte(short num) {
        byte[] byte_num = new byte[2];
        byte_num[0] = (byte) ((num >> 8) & 0xFF);
        byte_num[1] = (byte) ((num >> 0) & 0xFF);
        return byte_num;
    }
}
