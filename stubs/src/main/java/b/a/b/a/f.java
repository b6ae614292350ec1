// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.b.a;

/** Bit length of each byte value. */
public class f {
    public static final byte[] a = new byte[256];

    static {
        for (int i = 1; i < 256; i++) a[i] = (byte) (32 - Integer.numberOfLeadingZeros(i));
    }
}
