package de.braretix.onx.multiwiki.shared.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * The id of a section of a multi wiki; a section keeps its id in all versions of the wiki.
 */
public class MultiWikiSectionId extends LongId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public MultiWikiSectionId() {
    }

    /**
     * Unlike the GlobalId types, this id carries no item type; it stays the same for the section
     * across versions.
     */
    public MultiWikiSectionId(final long id) {
        super(id);
    }
}
