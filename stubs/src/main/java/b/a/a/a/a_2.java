// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.a.a;

import java.security.SecureRandom;

/** The signing context: domain parameters c and the random source d. */
public class a_2 {
    public b.a.a.b.a_2 c;
    public SecureRandom d;
}
