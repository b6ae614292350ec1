/*
 * Builds one signed binary packet from the caller's fields. buildPacket copies its arguments into
 * static fields and writes a fixed header into a byte stream. It then adds the public key, nonce,
 * amount, a seconds-based time offset and a length-prefixed payload. Those bytes are signed with
 * SignatureCalculator.sign, and a length byte and the version-prefixed signature are appended.
 * Every working value lives in static fields shared by all callers, so the static lock serializes
 * whole builds and the fields keep the most recent packet's values afterwards.
 */
package app.packet;

import app.network.ByteCodec;
import app.packet.crypto.CryptoException;
import app.packet.crypto.SignatureCalculator;
import app.pay.QrCodeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PacketBuilder {
    public static int protocolVersion = 1;
    public static int messageType = 1;
    public static byte flag;
    public static byte mode = (byte) 0xf1;
    public static ByteArrayOutputStream plainByteOutputStream;
    public static ByteArrayOutputStream macByteOutputStream;
    public static long sequence;
    public static short timeout = 60;
    public static int serial;
    public static short code;
    public static byte padding;
    public static byte[] extra;
    public static byte[] publicKey;
    public static int nonce;
    public static long amount;
    public static int timeOffset;
    public static byte payloadPartSize;
    public static byte[] payloadPart;
    public static byte signatureSize;
    public static byte[] signature;
    public static String privateKey = "";
    /** The SM2 signer identity (the standard default ID), not a secret: the key is privateKey, the issued priKey. */
    public static byte[] signerId = "1234567812345678".getBytes(StandardCharsets.UTF_8);

    /**
     * Guards all the static fields above; without it two concurrent builds would interleave writes
     * into the same streams and overwrite each other's key, sequence and signature.
     */
    public static Lock lock = new ReentrantLock();


    /**
     * Returns the plain fields, then one byte holding the signature length, then the signature.
     * The signature covers exactly the bytes written before that length byte.
     */
    public static byte[] buildPacket(String userId, short timoutPacket, int serialOrderNumber, short errorCode,
                                     int nonceParam, byte[] payloadPart, long totalAmount, String publicKeyHex,
                                     String privateKeyHex, int protocolVersionNumber, int messageTypeNumber,
                                     byte flagBit, byte modeBit) throws CryptoException, IOException, ParseException {
        lock.lock(); // 强制串行执行
        try {
            try {
                // A userId that is null or isn't a decimal long leaves sequence at whatever an
                // earlier call stored, which is 0 before any successful parse.
                sequence = Long.parseLong(userId);
            } catch (NumberFormatException e) {
                // 序列号无法解析时保留原值
            }


            timeout = timoutPacket;
            serial = serialOrderNumber;
            code = errorCode;
            nonce = nonceParam;
            PacketBuilder.payloadPart = payloadPart;
            // Stored as one byte, so only the low eight bits of the length survive: a 300-byte
            // part is recorded as 44. A null payloadPart throws NullPointerException here, before
            // anything is written.
            payloadPartSize = (byte) payloadPart.length;
            amount = totalAmount;
            // Written to the packet at its full decoded length below, while the signer reads only
            // its first 64 bytes as the x and y coordinates.
            publicKey = ByteCodec.toBytes(publicKeyHex);
            privateKey = privateKeyHex;
            protocolVersion = protocolVersionNumber;
            PacketBuilder.messageType = messageTypeNumber;
            flag = flagBit;
            mode = modeBit;

            plainByteOutputStream = new ByteArrayOutputStream();
            macByteOutputStream = new ByteArrayOutputStream();
            // Reset on each call, so the fill-length byte written below is 0 and no extra block is
            // added.
            extra = null;
            padding = 0;


            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            simpleDateFormat.setTimeZone(timeZone);
            Date beginDate = simpleDateFormat.parse("2017-01-01 00:00:00");
            // Seconds between the fixed GMT start date and now, after adding QrCodeManager.counter
            // as milliseconds; the division truncates toward zero before abs. Example: now 90,500
            // ms after the start date with counter 0 gives -90500 / 1000 = -90, so timeOffset is
            // 90.
            long time = Math.abs((beginDate.getTime() - System.currentTimeMillis() + QrCodeManager.counter.get()) / 1000);
            timeOffset = (int) time;


            /*********************** 填充plain报文数据 start ***********************/
            //版本
            byte version = 17;
            // The leading marker byte and the version byte go only to the plain stream; the mac
            // stream starts with the protocol version.
            plainByteOutputStream.write(1);
            plainByteOutputStream.write(version);
            ByteCodec.writeNumber(plainByteOutputStream, protocolVersion, 4);
            ByteCodec.writeNumber(macByteOutputStream, protocolVersion, 4);

            //message type
            ByteCodec.writeNumber(plainByteOutputStream, messageType, 4);
            ByteCodec.writeNumber(macByteOutputStream, messageType, 4);

            //序列号
            ByteCodec.writeSequence(plainByteOutputStream, sequence, 8);
            ByteCodec.writeSequence(macByteOutputStream, sequence, 8);

            //timeout
            ByteCodec.writeNumber(plainByteOutputStream, timeout, 2);
            ByteCodec.writeNumber(macByteOutputStream, timeout, 2);

            //flags and mode
            plainByteOutputStream.write(flag);
            macByteOutputStream.write(flag);

            plainByteOutputStream.write(mode);
            macByteOutputStream.write(mode);

            //order serial
            ByteCodec.writeNumber(plainByteOutputStream, serial, 4);
            ByteCodec.writeNumber(macByteOutputStream, serial, 4);

            //error code
            ByteCodec.writeNumber(plainByteOutputStream, code, 2);
            ByteCodec.writeNumber(macByteOutputStream, code, 2);

            //filled data size
            plainByteOutputStream.write(padding);
            macByteOutputStream.write(padding);

            //filled data
            if (extra != null) {
                plainByteOutputStream.write(extra);
                macByteOutputStream.write(extra);
            }

            macByteOutputStream.write(publicKey);
            plainByteOutputStream.write(publicKey);

            //nonce number
            ByteCodec.writeNumber(plainByteOutputStream, nonce, 4);
            ByteCodec.writeNumber(macByteOutputStream, nonce, 4);

            //amount
            ByteCodec.writeNumber(plainByteOutputStream, amount, 8);

            //time offset
            ByteCodec.writeNumber(plainByteOutputStream, timeOffset, 4);

            macByteOutputStream.toByteArray();
            payloadPartSize = (byte) PacketBuilder.payloadPart.length;
            plainByteOutputStream.write(payloadPartSize);
            plainByteOutputStream.write(PacketBuilder.payloadPart);

            byte[] plainBytes = plainByteOutputStream.toByteArray();

            /**********************填充plain报文数据 end **********************/
            /**********************填充签名报文数据 start *********************/
            signature = SignatureCalculator.sign(signerId, publicKey, ByteCodec.toBytes(privateKey), plainBytes);

            // The signature block is the version byte followed by the 64-byte r||s from sign, so
            // signatureSize comes out as 65.
            ByteArrayOutputStream cipherByteOutputStream = new ByteArrayOutputStream();
            cipherByteOutputStream.write(version);

            cipherByteOutputStream.write(signature);
            signature = cipherByteOutputStream.toByteArray();

            signatureSize = (byte) signature.length;
            plainByteOutputStream.write(signatureSize);
            plainByteOutputStream.write(signature);

            return plainByteOutputStream.toByteArray();
        } finally {
            // Runs on every exit, including date-parse and signing failures, so a failed build
            // never leaves the lock held.
            lock.unlock();
        }
    }

}
