// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.c;

import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

public class a_2 {
    /** The value as 32 unsigned big-endian bytes. */
    public static byte[] a(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(32, value);
    }
}
