// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.b.a;

/** A point's precomputed odd multiples (a), their negations (b) and its double (c). */
public class h {
    public e[] a;
    public e[] b;
    public e c;
}
