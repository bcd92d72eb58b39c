package com.ellebex.toro.common.shared.util;

import java.io.Serializable;

/**
 * An immutable pair of values (GWT translatable).
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Tuple<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields are not final so the no-argument constructor can serve serialization. No method
     * here changes them.
     */
    private A _a;

    private B _b;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected Tuple() {
        // For serialization
    }

    public Tuple(final A a, final B b) {
        _a = a;
        _b = b;
    }

    public A getA() {
        return _a;
    }

    public B getB() {
        return _b;
    }

    @Override
    public int hashCode() {
        // A null part hashes as 0, matching equals, which treats two nulls as equal.
        return 31 * (_a == null ? 0 : _a.hashCode()) + (_b == null ? 0 : _b.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        // Any Tuple with equal parts is equal, whatever its type arguments or subclass.
        if (!(obj instanceof Tuple)) {
            return false;
        }
        final Tuple<?, ?> other = (Tuple<?, ?>) obj;
        return (_a == null ? other._a == null : _a.equals(other._a)) && (_b == null ? other._b == null : _b.equals(other._b));
    }

    @Override
    public String toString() {
        return "(" + _a + ", " + _b + ")";
    }
}
