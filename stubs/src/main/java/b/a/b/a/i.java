// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.b.a;

/** Bit lengths of k at which the wNAF window grows. */
public class i {
    public static final int[] a = {13, 41, 121, 337, 897, 2305};
}
