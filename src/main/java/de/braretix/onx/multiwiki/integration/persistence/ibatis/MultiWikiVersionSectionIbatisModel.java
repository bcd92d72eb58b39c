/*
 * Holds one row of a version's section: its id, version, section id across versions, position,
 * headline and text, as iBATIS sets them. The read roles are not part of the row. The DAO loads
 * them for all rows in a separate query and hands them to toSection, which combines both into the
 * immutable MultiWikiVersionSection.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import javax.annotation.Nonnull;

/**
 * A row of the stored sections of multi wiki versions, as iBATIS fills it; the roles that may read
 * the section are stored in rows of their own.
 */
public class MultiWikiVersionSectionIbatisModel {

    private MultiWikiVersionSectionId _id;

    private MultiWikiVersionId _versionId;

    private MultiWikiSectionId _sectionId;

    /**
     * The section's place within its version, as the caller passed it to insertVersionSection; an
     * unset column leaves 0.
     */
    private int _position;

    private String _headline;

    private String _text;

    public MultiWikiVersionSectionId getId() {
        return _id;
    }

    public void setId(final MultiWikiVersionSectionId id) {
        _id = id;
    }

    public MultiWikiVersionId getVersionId() {
        return _versionId;
    }

    public void setVersionId(final MultiWikiVersionId versionId) {
        _versionId = versionId;
    }

    public void setSectionId(final MultiWikiSectionId sectionId) {
        _sectionId = sectionId;
    }

    public void setPosition(final int position) {
        _position = position;
    }

    public void setHeadline(final String headline) {
        _headline = headline;
    }

    public void setText(final String text) {
        _text = text;
    }

    @Nonnull
    public MultiWikiVersionSection toSection(@Nonnull final ImmutableList<String> selectedRolesAllowedToRead) {
        // The roles come from the caller; the DAO passes an empty list for a section without role
        // rows, never null.
        return new MultiWikiVersionSection(_id, _versionId, _sectionId, _position, _headline, _text,
                selectedRolesAllowedToRead);
    }
}
