// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.b.a;

import java.math.BigInteger;

public class b_2 {
    public static final BigInteger a = BigInteger.ZERO;
}
