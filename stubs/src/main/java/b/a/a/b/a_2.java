// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.a.b;

import java.math.BigInteger;

/** Domain parameters: the base point c and its order d on the curve. */
public class a_2 {
    public final b.a.b.a.e c;
    public final BigInteger d;

    public a_2(b.a.b.a.c curve, b.a.b.a.e basePoint, BigInteger order) {
        c = basePoint;
        d = order;
    }

    public BigInteger a() {
        return d;
    }
}
