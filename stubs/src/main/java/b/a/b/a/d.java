// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.b.a;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;

import java.math.BigInteger;

/** An element of the curve's field. */
public abstract class d {
    public abstract d a(d other);

    public abstract d b(d other);

    public abstract d c(d other);

    public abstract boolean c();

    public abstract d e();

    public abstract d b();

    /** An element of the prime field q; e is its value. */
    public static class a_2 extends d {
        public final BigInteger e;
        final ECFieldElement bc;

        public a_2(BigInteger q, BigInteger x) {
            this(new ECCurve.Fp(q, BigInteger.ZERO, BigInteger.ZERO, null, null).fromBigInteger(x));
        }

        a_2(ECFieldElement element) {
            bc = element;
            e = element.toBigInteger();
        }

        @Override public d a(d other) { return new a_2(bc.add(((a_2) other).bc)); }
        @Override public d b(d other) { return new a_2(bc.multiply(((a_2) other).bc)); }
        @Override public d c(d other) { return new a_2(bc.subtract(((a_2) other).bc)); }
        @Override public boolean c() { return bc.isZero(); }
        @Override public d e() { return new a_2(bc.square()); }
        @Override public d b() { return new a_2(bc.invert()); }
    }
}
