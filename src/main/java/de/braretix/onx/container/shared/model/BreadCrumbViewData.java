package de.braretix.onx.container.shared.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A breadcrumb: the links of the parents, outermost first, and the links of the current item.
 */
public class BreadCrumbViewData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists start empty, so they are never null after the no-argument constructor.
     */
    private LinkedList<BreadCrumbLink> _parents = new LinkedList<BreadCrumbLink>();

    private LinkedList<BreadCrumbLink> _children = new LinkedList<BreadCrumbLink>();

    public BreadCrumbViewData() {
        // for GWT serialization
    }

    public LinkedList<BreadCrumbLink> getParents() {
        return _parents;
    }

    /**
     * The given list is stored by reference, not copied, and null is accepted.
     */
    public void setParents(final LinkedList<BreadCrumbLink> parents) {
        _parents = parents;
    }

    public LinkedList<BreadCrumbLink> getChildren() {
        return _children;
    }

    /**
     * Like setParents, this keeps the caller's list by reference.
     */
    public void setChildren(final LinkedList<BreadCrumbLink> children) {
        _children = children;
    }
}
