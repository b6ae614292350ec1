// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.b.a;

import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;

/** A curve; c is its coordinate system, 0 (affine) here. */
public abstract class c {
    public g d_3;
    public int c;

    /** Brings each point to affine form (they are kept affine already). */
    public void a(e[] points) {
        for (int i = 0; i < points.length; i++) {
            if (points[i] != null) points[i] = points[i].d();
        }
    }

    /** y^2 = x^3 + ax + b over the prime field p. g is the point at infinity. */
    public static class a_2 extends c {
        public final ECCurve bc;
        public final e g;

        public a_2(BigInteger p, BigInteger a, BigInteger b) {
            bc = new ECCurve.Fp(p, a, b, null, null);
            g = new e.a_2(this, null, null);
        }
    }
}
