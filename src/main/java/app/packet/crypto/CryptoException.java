/*
 * Checked exception that SignatureCalculator.sign throws for a null user ID or message.
 */
package app.packet.crypto;

/**
 * 加密异常类
 * 在加密运算过程中发生错误时抛出此异常
 */
public class CryptoException extends Exception {
  public CryptoException(String message) {
    super(message);
  }
}
