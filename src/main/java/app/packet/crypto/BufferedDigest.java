/*
 * Buffers input into a 4-byte word for a subclass digest. update(byte) hands each full word to
 * processWord and resets the offset. The array form first tops up a partial word, then feeds whole
 * words straight from the input, then buffers the tail; byteCount counts every byte on either
 * path.
 */
package app.packet.crypto;

public abstract class BufferedDigest {
    public byte[] buffer = new byte[4];
    public int bufferOffset;
    public long byteCount;

    public abstract void processBlock();

    public abstract void processWord(byte[] input, int offset);


    public void update(byte input) {
        buffer[bufferOffset++] = input;
        if (bufferOffset == buffer.length) {
            processWord(buffer, 0);
            bufferOffset = 0;
        }
        byteCount++;
    }

    public void update(byte[] input, int offset, int len) {
        // 先补齐未满的缓冲
        while ((bufferOffset != 0) && (len > 0)) {
            update(input[offset]);
            offset++;
            len--;
        }
        // 整字直接处理
        while (len > buffer.length) {
            processWord(input, offset);
            offset += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length;
        }
        // 剩余字节逐个写入缓冲
        while (len > 0) {
            update(input[offset]);
            offset++;
            len--;
        }
    }
}
