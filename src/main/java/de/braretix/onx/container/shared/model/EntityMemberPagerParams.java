/*
 * Names one page of a member list as an offset and a limit, both fixed at construction; the
 * protected no-argument constructor exists only for serialization.
 */
package de.braretix.onx.container.shared.model;

import java.io.Serializable;

/**
 * The page of a member list to load.
 */
public class EntityMemberPagerParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _offset;

    private int _limit;

    protected EntityMemberPagerParams() {
        // for GWT serialization
    }

    /**
     * Both values are stored unchecked, so negative numbers pass through.
     */
    public EntityMemberPagerParams(final int offset, final int limit) {
        _offset = offset;
        _limit = limit;
    }

    public int getOffset() {
        return _offset;
    }

    public int getLimit() {
        return _limit;
    }
}
