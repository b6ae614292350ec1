package app.packet.crypto;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Builds the curve, base point and signing context from six parameters, each parsed as base-16.
 */
public class EllipticCurveConfig {
    /**
     * Refers to the shared default array, not a copy; changing an element changes it for every
     * later instance.
     */
    public String[] hexParams = defaultHexParams;
    /**
     * 素数p
     */
    public BigInteger prime;
    /**
     * 椭圆曲线方程的系数a
     */
    public static BigInteger curveCoefA;
    /**
     * 椭圆曲线方程的系数b
     */
    public static BigInteger curveCoefB;
    /**
     * 基点的阶数n
     */
    public BigInteger order;
    /**
     * 基点的x坐标
     */
    public static BigInteger baseX;
    /**
     * 基点的y坐标
     */
    public static BigInteger baseY;
    public ECCurve curve;
    public ECPoint basePoint;
    public ECDomainParameters domainParameters;
    public ECKeyGenerationParameters keyGenerationParameters;


    public static EllipticCurveConfig instance;

    public static String[] defaultHexParams = {
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", // 椭圆曲线公钥密码算法推荐曲线的素数p
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", // 椭圆曲线方程的系数a
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", // 椭圆曲线方程的系数b
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", // 基点的阶数n
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", // 基点的x坐标
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"  // 基点的y坐标
    };


    public EllipticCurveConfig() {
        // 初始化椭圆曲线参数
        prime = new BigInteger(hexParams[0], 16); // 素数p
        // a, b and the base point coordinates are static, so each construction overwrites them for
        // all instances; SignatureCalculator reads these statics directly.
        curveCoefA = new BigInteger(hexParams[1], 16); // 椭圆曲线方程的系数a
        curveCoefB = new BigInteger(hexParams[2], 16); // 椭圆曲线方程的系数b
        order = new BigInteger(hexParams[3], 16); // 基点的阶数n
        baseX = new BigInteger(hexParams[4], 16); // 基点的x坐标
        baseY = new BigInteger(hexParams[5], 16); // 基点的y坐标

        // 创建椭圆曲线参数; points are kept in affine coordinates, the form sign's point addition
        // is written for.
        ECCurve fpCurve = new ECCurve.Fp(prime, curveCoefA, curveCoefB).configure()
                .setCoordinateSystem(ECCurve.COORD_AFFINE).create();
        curve = fpCurve;
        ECPoint fpBasePoint = fpCurve.createPoint(baseX, baseY);
        basePoint = fpBasePoint;

        domainParameters = new ECDomainParameters(curve, fpBasePoint, order);

        SecureRandom random = new SecureRandom();
        // The random source sign draws each k from; the domain parameters supply n and the base
        // point there.
        keyGenerationParameters = new ECKeyGenerationParameters(domainParameters, random);
    }


}
