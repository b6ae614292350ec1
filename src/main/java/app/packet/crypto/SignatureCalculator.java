/*
 * Produces an SM2-style signature over a message. sign hashes the ID length, signer ID, curve
 * coefficients, base point and public key into Z with SM3, then hashes Z with the message into e.
 * It then draws a random k, computes k·G with an inlined left-to-right windowed NAF
 * multiplication, and derives r and s, drawing again until both pass their checks. The curve,
 * order and random source come from the shared EllipticCurveConfig.instance, and the coefficients
 * and base point from static fields its constructor fills.
 */
package app.packet.crypto;

import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.WNafPreCompInfo;
import org.bouncycastle.math.ec.WNafUtil;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;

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


    // A key shorter than 64 bytes is zero-padded by copyOfRange, one shorter than 32 bytes throws,
    // and bytes past 64 are ignored.
    byte[] publicX = Arrays.copyOfRange(publicKey, 0, 32);
    byte[] publicY = Arrays.copyOfRange(publicKey, 32, 64);

    if (EllipticCurveConfig.instance == null) {
      EllipticCurveConfig.instance = new EllipticCurveConfig();
    }


    EllipticCurveConfig ecConfig = EllipticCurveConfig.instance;
    Objects.requireNonNull(ecConfig);


    // Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
    SM3Digest dig = new SM3Digest();
    final int idBitLength = userId.length * 8;

    // The ID length in bits as two bytes, high byte first: a 16-byte ID gives 128, written as 0x00
    // then 0x80.
    dig.update((byte) ((idBitLength >> 8) & 0xFF));
    dig.update((byte) (idBitLength & 0xFF));

    dig.update(userId, 0, userId.length);
    // Each curve value is left-padded to exactly 32 bytes; asUnsignedByteArray throws if a value
    // needs more.
    byte[] buffer = BigIntegers.asUnsignedByteArray(32, EllipticCurveConfig.curveCoefA);
    dig.update(buffer, 0, buffer.length);
    buffer = BigIntegers.asUnsignedByteArray(32, EllipticCurveConfig.curveCoefB);
    dig.update(buffer, 0, buffer.length);
    buffer = BigIntegers.asUnsignedByteArray(32, EllipticCurveConfig.baseX);
    dig.update(buffer, 0, buffer.length);
    buffer = BigIntegers.asUnsignedByteArray(32, EllipticCurveConfig.baseY);
    dig.update(buffer, 0, buffer.length);
    dig.update(publicX, 0, publicX.length);
    dig.update(publicY, 0, publicY.length);

    byte[] z = new byte[32];
    dig.doFinal(z, 0);

    // e = SM3(Z || M)
    int inputLength = message.length + 32;
    byte[] p = new byte[inputLength];
    System.arraycopy(z, 0, p, 0, 32);
    System.arraycopy(message, 0, p, 32, message.length);

    SM3Digest dig2 = new SM3Digest();
    dig2.update(p, 0, inputLength);

    byte[] hash = new byte[32];
    dig2.doFinal(hash, 0);

    // The private key bytes are read as an unsigned big-endian integer d.
    BigInteger bigD = new BigInteger(1, privateKey);
    BigInteger e = new BigInteger(1, hash);

    // The outer loop restarts with a fresh k whenever r or s is rejected below; only a valid
    // signature leaves it, by return.
    while (true) {
      ECKeyGenerationParameters ctx = ecConfig.keyGenerationParameters;
      BigInteger n = ctx.getDomainParameters().getN();
      int nBitLength = n.bitLength();
      while (true) {
        // k gets n's bit length in random bits; 0 and values of n or more are redrawn, so k ends
        // in [1, n-1].
        BigInteger k = new BigInteger(nBitLength, ctx.getRandom());

        if (k.equals(ECConstants.ZERO) || k.compareTo(n) >= 0) {
          continue;
        }

        // 计算 k*G：按窗口NAF从高位到低位做标量乘法
        ECPoint basePoint = ctx.getDomainParameters().getG();
        ECCurve curve = basePoint.getCurve();
        Objects.requireNonNull(curve.getMultiplier());

        int signum = k.signum();
        ECPoint point;
        if (signum != 0 && !basePoint.isInfinity()) {
          BigInteger absK = k.abs();
          int kBitLength = absK.bitLength();
          int width = WNafUtil.getWindowSize(kBitLength);

          // 预计算 G, 3G, 5G ... 及其负点
          ECCurve pointCurve = basePoint.getCurve();
          Objects.requireNonNull(pointCurve);
          // Reuses any table already cached on the base point, so later signatures skip
          // recomputing the odd multiples.
          WNafPreCompInfo storedPreComp = WNafUtil.getWNafPreCompInfo(basePoint);
          WNafPreCompInfo preComp = storedPreComp != null ? storedPreComp : new WNafPreCompInfo();
          ECPoint[] table = preComp.getPreComp();
          if (table == null) {
            table = new ECPoint[]{basePoint};
          }
          int tableLength = table.length;
          // Needs 2^(width-2) odd multiples; width 5 needs 8 points, G up to 15G, each the
          // previous plus 2G, normalized together.
          int requiredLength = 1 << Math.max(0, width - 2);
          ECPoint[] positive;
          if (tableLength < requiredLength) {
            ECPoint twice = preComp.getTwice();
            if (twice == null) {
              twice = table[0].twice().normalize();
              preComp.setTwice(twice);
            }
            positive = new ECPoint[requiredLength];
            System.arraycopy(table, 0, positive, 0, table.length);
            for (; tableLength < requiredLength; tableLength++) {
              positive[tableLength] = twice.add(positive[tableLength - 1]);
            }
            pointCurve.normalizeAll(positive);
          } else {
            positive = table;
          }
          preComp.setPreComp(positive);
          ECPoint[] negative = preComp.getPreCompNeg();
          int negativeLength;
          if (negative == null) {
            negative = new ECPoint[requiredLength];
            negativeLength = 0;
          } else {
            negativeLength = negative.length;
            if (negativeLength < requiredLength) {
              ECPoint[] grown = new ECPoint[requiredLength];
              System.arraycopy(negative, 0, grown, 0, negative.length);
              negative = grown;
            }
          }
          while (negativeLength < requiredLength) {
            negative[negativeLength] = positive[negativeLength].negate();
            negativeLength++;
          }
          preComp.setPreCompNeg(negative);
          if (pointCurve != basePoint.getCurve()) {
            throw new IllegalArgumentException("'point' must be non-null and on this curve");
          }
          // Stores the filled tables back on the base point so the next call finds them through
          // getWNafPreCompInfo.
          pointCurve.precompute(basePoint, WNafUtil.PRECOMP_NAME, existing -> preComp);
          ECPoint[] positiveTable = preComp.getPreComp();

          // 计算 k 的窗口NAF表示，每项为 (digit << 16) | zeroes
          int[] wnaf;
          // Digits are odd and stay within plus or minus 2^(width-1)-1; a window value with the
          // sign bit set becomes negative and carries one into the next window.
          if (width != 2) {
            if (width < 2 || width > 16) {
              throw new IllegalArgumentException("'width' must be in the range [2, 16]");
            }
            if (absK.bitLength() >>> 16 != 0) {
              throw new IllegalArgumentException("'k' must have bitlength < 2^16");
            }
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
            // With width 2 the NAF comes from comparing bits of 3k and k: where they differ the
            // digit is -1 if k's bit is set, else +1. For k = 7 (3k = 21 = 10101b) this yields
            // (-1, 0) then (+1, 2), that is 7 = 8 - 1.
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

          // Starts from the last, most significant entry: point = digit·G·2^zeroes, then each
          // earlier entry sets point = (2·point + digit·G)·2^zeroes. For k = 7: 1·G·2^2 = 4G, then
          // 2·4G - G = 7G.
          point = basePoint.getCurve().getInfinity();
          int index = wnaf.length;
          if (index > 1) {
            index--;
            int wi = wnaf[index];
            int digit = wi >> 16;
            int zeroes = wi & 0xffff;
            int absDigit = Math.abs(digit);
            ECPoint[] digitTable = digit < 0 ? negative : positiveTable;
            ECPoint first;
            // A leading digit below 2^width/8 is rebuilt as (2^(width-1)-1)·G plus a table
            // multiple, which together equal digit·2^scale. scale doublings are taken off zeroes,
            // so the same point needs fewer doublings.
            if (absDigit << 3 < 1 << width) {
              int highest = 32 - Integer.numberOfLeadingZeros(absDigit);
              int scale = width - highest;
              first = digitTable[((1 << (width - 1)) - 1) >>> 1]
                      .add(digitTable[(((absDigit ^ (1 << (highest - 1))) << scale) + 1) >>> 1]);
              zeroes -= scale;
            } else {
              first = digitTable[absDigit >>> 1];
            }
            point = first.timesPow2(zeroes);
          }
          while (index > 0) {
            index--;
            int wi = wnaf[index];
            int digit = wi >> 16;
            int zeroes = wi & 0xffff;
            ECPoint addend = (digit < 0 ? negative : positiveTable)[Math.abs(digit) >>> 1];
            ECPoint current = point;

            // 计算 2*current + addend
            ECPoint sum = addend;
            // Special cases before the general formula: Q equal to P gives 3P, P at infinity
            // leaves Q, Q at infinity gives 2P, and y1 = 0 leaves Q because 2P is then infinity.
            if (current == addend) {
              sum = current.threeTimes();
            } else if (!current.isInfinity()) {
              if (addend.isInfinity()) {
                sum = current.twice();
              } else {
                ECFieldElement y1 = current.getRawYCoord();
                if (!y1.isZero()) {
                  ECCurve currentCurve = current.getCurve();
                  int coordinateSystem = currentCurve.getCoordinateSystem();
                  if (coordinateSystem != ECCurve.COORD_AFFINE) {
                    if (coordinateSystem != ECCurve.COORD_JACOBIAN_MODIFIED) {
                      sum = current.twice().add(addend);
                    } else {
                      sum = current.twicePlus(addend);
                    }
                  } else {
                    // 仿射坐标
                    ECFieldElement x1 = current.getRawXCoord();
                    ECFieldElement x2 = addend.getRawXCoord();
                    ECFieldElement y2 = addend.getRawYCoord();
                    ECFieldElement dx = x2.subtract(x1);
                    ECFieldElement dy = y2.subtract(y1);
                    if (!dx.isZero()) {
                      ECFieldElement dxSquared = dx.square();
                      ECFieldElement dySquared = dy.square();
                      ECFieldElement dTerm = dxSquared.multiply(x1.add(x1).add(x2)).subtract(dySquared);
                      if (dTerm.isZero()) {
                        sum = currentCurve.getInfinity();
                      } else {
                        ECFieldElement inverse = dTerm.multiply(dx).invert();
                        ECFieldElement lambda1 = dTerm.multiply(inverse).multiply(dy);
                        ECFieldElement lambda2 = y1.add(y1).multiply(dxSquared).multiply(dx).multiply(inverse).subtract(lambda1);
                        ECFieldElement x4 = lambda2.subtract(lambda1).multiply(lambda1.add(lambda2)).add(x2);
                        ECFieldElement y4 = x1.subtract(x4).multiply(lambda2).subtract(y1);
                        sum = currentCurve.createPoint(x4.toBigInteger(), y4.toBigInteger());
                      }
                    } else if (!dy.isZero()) {
                      sum = current;
                    } else {
                      sum = current.threeTimes();
                    }
                  }
                }
              }
            }
            point = sum.timesPow2(zeroes);
          }
          if (signum <= 0) {
            point = point.negate();
          }
        } else {
          point = basePoint.getCurve().getInfinity();
        }

        BigInteger mN = ecConfig.order;
        // r = (e + x1) mod n, where x1 is the affine x coordinate of k·G.
        BigInteger r = e.add(point.normalize().getXCoord().toBigInteger()).mod(mN);

        // r = 0 or r + k = n falls through to break, and a new k is drawn.
        if (!r.equals(BigInteger.ZERO) && !r.add(k).equals(mN)) {
          // s = (1 + d)^-1 · (k - r·d) mod n; modInverse throws ArithmeticException when 1 + d has
          // no inverse modulo n.
          BigInteger s = bigD.add(BigInteger.ONE).modInverse(mN)
                  .multiply(k.subtract(r.multiply(bigD)).mod(mN)).mod(mN);

          if (!s.equals(BigInteger.ZERO)) {
            // r and s are each left-padded to 32 bytes, giving a 64-byte r||s; both are below n,
            // so they fit.
            byte[] rs1 = BigIntegers.asUnsignedByteArray(32, r);
            byte[] rs2 = BigIntegers.asUnsignedByteArray(32, s);
            byte[] result = new byte[rs1.length + rs2.length];
            System.arraycopy(rs1, 0, result, 0, rs1.length);
            System.arraycopy(rs2, 0, result, rs1.length, rs2.length);
            return result;
          }
        }
        // Reached only after a rejected r or s; leaves the inner loop so the outer loop draws
        // again.
        break;
      }
    }


  }
}
