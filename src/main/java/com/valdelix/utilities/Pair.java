package com.valdelix.utilities;

import java.io.Serializable;

/**
 * In UI lists L is the value and R is its title. The tag is the only mutable part.
 */
public class Pair<L, R> implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private final L l;
    private final R r;
    private String tag;

    public Pair(L l, R r) {
        this.l = l;
        this.r = r;
    }

    public L getL() {
        return l;
    }

    public R getR() {
        return r;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Pair<L, R> clone() {
        try {
            return (Pair<L, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
