// Stand-in for the bundled, renamed elliptic-curve library the SM2 signer is written against (no
// registry serves it under these names): only the names and members the signer uses, handing the
// arithmetic on to Bouncy Castle.
package b.a.b.a;

import org.bouncycastle.math.ec.ECPoint;

/** A point in affine form: a its curve, b_4 and c its coordinates (null at infinity). */
public abstract class e {
    public c a;
    public d b_4;
    public d c;
    public boolean e;
    public h f;

    public boolean b() {
        return b_4 == null;
    }

    public e d() {
        return this;
    }

    public abstract e e();

    public abstract e c();

    public abstract e g();

    public abstract e a(e other);

    public abstract e b(int times);

    /** A point of a prime-field curve; its arithmetic is Bouncy Castle's. */
    public static class a_2 extends e {
        public a_2(c curve, d x, d y) {
            this(curve, x, y, false);
        }

        public a_2(c curve, d x, d y, boolean withCompression) {
            a = curve;
            b_4 = x;
            this.c = y;
            e = withCompression;
        }

        private ECPoint bc() {
            c.a_2 curve = (c.a_2) a;
            return b() ? curve.bc.getInfinity()
                    : curve.bc.createPoint(((d.a_2) b_4).e, ((d.a_2) this.c).e);
        }

        private e from(ECPoint point) {
            point = point.normalize();
            if (point.isInfinity()) return ((c.a_2) a).g;
            return new a_2(a, new d.a_2(point.getAffineXCoord()), new d.a_2(point.getAffineYCoord()), e);
        }

        @Override public e e() { return from(bc().twice()); }
        @Override public e c() { return from(bc().negate()); }
        @Override public e g() { return from(bc().threeTimes()); }
        @Override public e a(e other) { return from(bc().add(((a_2) other).bc())); }
        @Override public e b(int times) { return from(bc().timesPow2(times)); }

        public e a(boolean calculateW) {
            return e();
        }
    }
}
