package de.braretix.onx.multiwiki.shared.model;

import javax.annotation.Nonnull;

/**
 * A section that keeps the content it has in the current version.
 */
public class MultiWikiSectionUnchangedEditModel extends MultiWikiSectionEditModel {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    MultiWikiSectionUnchangedEditModel() {
    }

    /**
     * The presenter builds this only for clean sections, and a clean section always has an id,
     * since isDirty counts a missing id as a change.
     */
    public MultiWikiSectionUnchangedEditModel(final MultiWikiSectionId id) {
        super(id);
    }

    @Override
    public <T> T accept(@Nonnull final MultiWikiSectionEditModelVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
