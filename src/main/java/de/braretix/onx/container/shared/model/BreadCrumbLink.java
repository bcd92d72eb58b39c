/*
 * Wraps one Link so it can be sent as a breadcrumb entry; the link is read back exactly as it was
 * given.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.Link;

import java.io.Serializable;

/**
 * One link of a breadcrumb.
 */
public class BreadCrumbLink implements Serializable {

    private static final long serialVersionUID = 1L;

    private Link _link;

    /**
     * The link stays null until serialization fills it.
     */
    protected BreadCrumbLink() {
        // for GWT serialization
    }

    public BreadCrumbLink(final Link link) {
        _link = link;
    }

    public Link getLink() {
        return _link;
    }
}
