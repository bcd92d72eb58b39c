/*
 * Holds two counts of an entity, views and direct subscribers, which the public constructor sets
 * once and no setter ever changes.
 */
package de.braretix.onx.container.shared.model;

import java.io.Serializable;

/**
 * Views and direct subscribers of an entity.
 */
public class EntityStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _views;

    private int _directSubscribers;

    protected EntityStatistics() {
        // for GWT serialization
    }

    /**
     * Stores the counts as given; nothing checks them, so negative values pass through unchanged.
     */
    public EntityStatistics(final int views, final int directSubscribers) {
        _views = views;
        _directSubscribers = directSubscribers;
    }

    public int getViews() {
        return _views;
    }

    public int getDirectSubscribers() {
        return _directSubscribers;
    }
}
