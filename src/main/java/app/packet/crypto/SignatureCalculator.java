package app.packet.crypto;

import b.a.b.a.g;
import b.a.b.a.h;
import b.a.b.a.i;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;

/**
 * Produces r followed by s, using the shared EllipticCurveConfig that the static block creates
 * when the class loads.
 */
public class SignatureCalculator {

  static {
    if (EllipticCurveConfig.instance == null) {
      EllipticCurveConfig.instance = new EllipticCurveConfig();
    }
  }

  /**
   * 使用指定的密钥对数据进行签名
   * 此方法使用SM2算法进行数字签名，返回签名的r和s值
   *
   * @param userId 用户身份标识
   * @param publicKey 公钥字节数组，前32字节为x坐标，后32字节为y坐标
   * @param privateKey 私钥字节数组
   * @param message 需要签名的数据
   * @return byte[] 签名结果，包含r和s值的字节数组
   * @throws CryptoException 用户身份标识或待签名消息为空时抛出
   */
  public static byte[] sign(byte[] userId, byte[] publicKey, byte[] privateKey, byte[] message) throws CryptoException {
    if (userId == null) {
      throw new CryptoException("用户身份标示不能为空");
    }
    if (message == null) {
      throw new CryptoException("待签名消息不能为空");
    }


    // publicKey needs at least 32 bytes: shorter arrays throw, 32 to 63 bytes are zero-padded to
    // fill y, and bytes past 64 are ignored.
    byte[] publicX = Arrays.copyOfRange(publicKey, 0, 32);
    byte[] publicY = Arrays.copyOfRange(publicKey, 32, 64);

    // Recreates the shared config if the static field was cleared after class loading.
    if (EllipticCurveConfig.instance == null) {
      EllipticCurveConfig.instance = new EllipticCurveConfig();
    }


    EllipticCurveConfig ecConfig = EllipticCurveConfig.instance;
    Objects.requireNonNull(ecConfig);


    // Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
    SM3Digest dig = new SM3Digest();
    // ENTL is the ID length in bits as two big-endian bytes; a 16-byte ID gives 128, written 0x00
    // 0x80. Only the low 16 bits are hashed.
    final int idBitLength = userId.length * 8;

    dig.update((byte) ((idBitLength >> 8) & 0xFF));
    dig.update((byte) (idBitLength & 0xFF));

    dig.update(userId, 0, userId.length);
    // These come from the static fields of EllipticCurveConfig, so they reflect its most recent
    // construction.
    byte[] buffer = b.a.c.a_2.a(EllipticCurveConfig.curveCoefA);
    dig.update(buffer, 0, buffer.length);
    buffer = b.a.c.a_2.a(EllipticCurveConfig.curveCoefB);
    dig.update(buffer, 0, buffer.length);
    buffer = b.a.c.a_2.a(EllipticCurveConfig.baseX);
    dig.update(buffer, 0, buffer.length);
    buffer = b.a.c.a_2.a(EllipticCurveConfig.baseY);
    dig.update(buffer, 0, buffer.length);
    dig.update(publicX, 0, publicX.length);
    dig.update(publicY, 0, publicY.length);

    byte[] z = new byte[32];
    dig.doFinal(z, 0);

    // e = SM3(Z || M)
    int inputLength = message.length + 32;
    // Z fills the first 32 bytes; an empty message leaves p as just Z.
    byte[] p = new byte[inputLength];
    System.arraycopy(z, 0, p, 0, 32);
    System.arraycopy(message, 0, p, 32, message.length);

    SM3Digest dig2 = new SM3Digest();
    dig2.update(p, 0, inputLength);

    byte[] hash = new byte[32];
    dig2.doFinal(hash, 0);

    // The private key bytes are read as an unsigned big-endian number.
    BigInteger bigD = new BigInteger(1, privateKey);
    BigInteger e = new BigInteger(1, hash);

    // Restarts signing with a fresh k whenever r or s turns out unusable.
    while (true) {
      b.a.a.a.a_2 ctx = ecConfig.signerContext;
      BigInteger n = ctx.c.d;
      int nBitLength = n.bitLength();
      while (true) {
        // Draws a random k of n's bit length; values at or above n are rejected and drawn again.
        BigInteger k = new BigInteger(nBitLength, ctx.d);

        if (k.equals(b.a.b.a.b_2.a) || k.compareTo(n) >= 0) {
          continue;
        }

        // 计算 k*G：按窗口NAF从高位到低位做标量乘法
        b.a.b.a.e basePoint = ctx.c.c;
        b.a.b.a.c curve = basePoint.a;
        if (curve.d_3 == null) {
          curve.d_3 = new g();
        }
        Objects.requireNonNull(curve.d_3);

        int signum = k.signum();
        b.a.b.a.e point;
        if (signum != 0 && !basePoint.b()) {
          BigInteger absK = k.abs();
          int kBitLength = absK.bitLength();
          // Width grows by one for each cutoff k's bit length reaches, then by 2, and is clamped
          // to [2, 16].
          int[] cutoffs = i.a;
          int windowSize = 0;
          while (windowSize < cutoffs.length && kBitLength >= cutoffs[windowSize]) {
            windowSize++;
          }
          windowSize += 2;
          int width = Math.max(2, Math.min(16, windowSize));

          // 预计算 G, 3G, 5G ... 及其负点
          b.a.b.a.c pointCurve = basePoint.a;
          Objects.requireNonNull(pointCurve);
          h preComp = basePoint.f;
          if (preComp == null) {
            preComp = new h();
          }
          b.a.b.a.e[] table = preComp.a;
          if (table == null) {
            table = new b.a.b.a.e[]{basePoint};
          }
          int tableLength = table.length;
          // The table holds 2^(width-2) odd multiples; e.g. width 4 needs 4 entries, G, 3G, 5G,
          // 7G, each built from the previous entry and twice.
          int requiredLength = 1 << Math.max(0, width - 2);
          b.a.b.a.e[] positive;
          if (tableLength < requiredLength) {
            b.a.b.a.e twice = preComp.c;
            if (twice == null) {
              twice = table[0].e().d();
              preComp.c = twice;
            }
            positive = new b.a.b.a.e[requiredLength];
            System.arraycopy(table, 0, positive, 0, table.length);
            for (; tableLength < requiredLength; tableLength++) {
              positive[tableLength] = twice.a(positive[tableLength - 1]);
            }
            pointCurve.a(positive);
          } else {
            positive = table;
          }
          preComp.a = positive;
          b.a.b.a.e[] negative = preComp.b;
          int negativeLength;
          if (negative == null) {
            negative = new b.a.b.a.e[requiredLength];
            negativeLength = 0;
          } else {
            negativeLength = negative.length;
            if (negativeLength < requiredLength) {
              b.a.b.a.e[] grown = new b.a.b.a.e[requiredLength];
              System.arraycopy(negative, 0, grown, 0, negative.length);
              negative = grown;
            }
          }
          // Only missing negative entries are filled, so cached entries from earlier signatures
          // are reused.
          while (negativeLength < requiredLength) {
            negative[negativeLength] = positive[negativeLength].c();
            negativeLength++;
          }
          preComp.b = negative;
          if (pointCurve != basePoint.a) {
            throw new IllegalArgumentException("'point' must be non-null and on this curve");
          }
          // Storing preComp on the base point keeps both tables for later calls; they are only
          // extended, never rebuilt.
          basePoint.f = preComp;
          b.a.b.a.e[] positiveTable = preComp.a;

          // 计算 k 的窗口NAF表示，每项为 (digit << 16) | zeroes
          int[] wnaf;
          if (width != 2) {
            if (width < 2 || width > 16) {
              throw new IllegalArgumentException("'width' must be in the range [2, 16]");
            }
            // The zero count has only 16 bits beside the digit, so a longer k is refused.
            if (absK.bitLength() >>> 16 != 0) {
              throw new IllegalArgumentException("'k' must have bitlength < 2^16");
            }
            // At most one digit per width bits plus one; the array is trimmed afterwards to the
            // digits produced.
            int maxLength = absK.bitLength() / width + 1;
            wnaf = new int[maxLength];
            int pow2 = 1 << width;
            int mask = pow2 - 1;
            int signBit = pow2 >>> 1;
            int length = 0;
            int pos = 0;
            boolean carry = false;
            while (pos <= absK.bitLength()) {
              if (absK.testBit(pos) == carry) {
                pos++;
                continue;
              }
              absK = absK.shiftRight(pos);
              int digit = absK.intValue() & mask;
              if (carry) {
                digit++;
              }
              // A digit with the top window bit set becomes negative and carries one into the next
              // window, so every digit stays odd and below 2^(width-1) in magnitude.
              carry = (digit & signBit) != 0;
              if (carry) {
                digit -= pow2;
              }
              if (length > 0) {
                pos--;
              }
              wnaf[length++] = digit << 16 | pos;
              pos = width;
            }
            if (maxLength > length) {
              int[] trimmed = new int[length];
              System.arraycopy(wnaf, 0, trimmed, 0, length);
              wnaf = trimmed;
            }
          } else {
            if (absK.bitLength() >>> 16 != 0) {
              throw new IllegalArgumentException("'k' must have bitlength < 2^16");
            }
            // Width 2 uses plain NAF: where the bits of 3k and k differ, a digit is emitted, +1
            // when k's bit is 0 and -1 when it is 1.
            BigInteger threeK = absK.shiftLeft(1).add(absK);
            int bits = threeK.bitLength() - 1;
            int maxLength = bits + 1 >> 1;
            wnaf = new int[maxLength];
            int length = 0;
            int zeroes = 0;
            for (int bit = 1; bit <= bits; bit++) {
              boolean threeKBit = threeK.testBit(bit);
              boolean kBit = absK.testBit(bit);
              if (threeKBit == kBit) {
                zeroes++;
              } else {
                wnaf[length++] = (kBit ? -1 : 1) << 16 | zeroes;
                zeroes = 0;
              }
            }
            if (maxLength > length) {
              int[] trimmed = new int[length];
              System.arraycopy(wnaf, 0, trimmed, 0, length);
              wnaf = trimmed;
            }
          }

          point = ((b.a.b.a.c.a_2) basePoint.a).g;
          int index = wnaf.length;
          if (index > 1) {
            index--;
            int wi = wnaf[index];
            int digit = wi >> 16;
            int zeroes = wi & 0xffff;
            int absDigit = Math.abs(digit);
            b.a.b.a.e[] digitTable = digit < 0 ? negative : positiveTable;
            b.a.b.a.e first;
            // A small leading digit is combined with the largest table entry, and its zero run is
            // shortened by scale to match.
            if (absDigit << 3 < 1 << width) {
              byte highest = b.a.b.a.f.a[absDigit];
              int scale = width - highest;
              first = digitTable[((1 << (width - 1)) - 1) >>> 1]
                      .a(digitTable[(((absDigit ^ (1 << (highest - 1))) << scale) + 1) >>> 1]);
              zeroes -= scale;
            } else {
              first = digitTable[absDigit >>> 1];
            }
            point = first.b(zeroes);
          }
          while (index > 0) {
            index--;
            int wi = wnaf[index];
            int digit = wi >> 16;
            int zeroes = wi & 0xffff;
            // The index is |digit|/2 since only odd multiples are stored; e.g. digit -5 picks
            // negative[2].
            b.a.b.a.e addend = (digit < 0 ? negative : positiveTable)[Math.abs(digit) >>> 1];
            b.a.b.a.e.a_2 current = (b.a.b.a.e.a_2) point;

            // 计算 2*current + addend
            b.a.b.a.e sum = addend;
            if (current == addend) {
              sum = current.g();
            } else if (!current.b()) {
              if (addend.b()) {
                sum = current.e();
              } else {
                b.a.b.a.d y1 = current.c;
                if (!y1.c()) {
                  b.a.b.a.c currentCurve = current.a;
                  int coordinateSystem = currentCurve.c;
                  if (coordinateSystem != 0) {
                    if (coordinateSystem != 4) {
                      sum = current.e().a(addend);
                    } else {
                      sum = current.a(false).a(addend);
                    }
                  } else {
                    // 仿射坐标
                    b.a.b.a.d x1 = current.b_4;
                    b.a.b.a.d x2 = addend.b_4;
                    b.a.b.a.d y2 = addend.c;
                    b.a.b.a.d dx = x2.c(x1);
                    b.a.b.a.d dy = y2.c(y1);
                    if (!dx.c()) {
                      b.a.b.a.d dxSquared = dx.e();
                      b.a.b.a.d dySquared = dy.e();
                      b.a.b.a.d dTerm = dxSquared.b(x1.a(x1).a(x2)).c(dySquared);
                      if (dTerm.c()) {
                        sum = ((b.a.b.a.c.a_2) currentCurve).g;
                      } else {
                        b.a.b.a.d inverse = dTerm.b(dx).b();
                        b.a.b.a.d lambda1 = dTerm.b(inverse).b(dy);
                        b.a.b.a.d lambda2 = y1.a(y1).b(dxSquared).b(dx).b(inverse).c(lambda1);
                        b.a.b.a.d x4 = lambda2.c(lambda1).b(lambda1.a(lambda2)).a(x2);
                        b.a.b.a.d y4 = x1.c(x4).b(lambda2).c(y1);
                        sum = new b.a.b.a.e.a_2(currentCurve, x4, y4, current.e);
                      }
                    } else if (!dy.c()) {
                      sum = current;
                    } else {
                      sum = current.g();
                    }
                  }
                }
              }
            }
            point = sum.b(zeroes);
          }
          if (signum <= 0) {
            point = point.c();
          }
        } else {
          point = ((b.a.b.a.c.a_2) basePoint.a).g;
        }

        BigInteger mN = ecConfig.order;
        // r = (e + x of the computed point) mod n.
        BigInteger r = e.add(((b.a.b.a.d.a_2) point.d().d().b_4).e).mod(mN);

        // r of zero or r + k equal to n is rejected, and a new k is drawn.
        if (!r.equals(BigInteger.ZERO) && !r.add(k).equals(mN)) {
          // s = ((1 + d)^-1 * (k - r*d)) mod n; modInverse throws if 1 + d has no inverse mod n.
          BigInteger s = bigD.add(BigInteger.ONE).modInverse(mN)
                  .multiply(k.subtract(r.multiply(bigD)).mod(mN)).mod(mN);

          if (!s.equals(BigInteger.ZERO)) {
            byte[] rs1 = BigIntegerConverter.toByteArray(r);
            byte[] rs2 = BigIntegerConverter.toByteArray(s);
            // The result is r followed directly by s, with no length prefix between them.
            byte[] result = new byte[rs1.length + rs2.length];
            System.arraycopy(rs1, 0, result, 0, rs1.length);
            System.arraycopy(rs2, 0, result, rs1.length, rs2.length);
            return result;
          }
        }
        // Reached only when r or s was rejected; the outer loop then tries again with a fresh k.
        break;
      }
    }


  }
}
