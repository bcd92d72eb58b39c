/*
 * Carries one section to the client as a mutable bean: its id across versions, headline, text,
 * read roles and the version its content belongs to. Identifiable exposes the section id, which
 * the same section keeps in every version.
 */
package de.braretix.onx.multiwiki.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

/**
 * A section of a multi wiki as the current user sees it.
 */
public class MultiWikiSectionClientModel implements Serializable, Identifiable<MultiWikiSectionId> {

    private static final long serialVersionUID = 1L;

    private MultiWikiSectionId _id;

    private String _headline;

    private String _text;

    private ImmutableList<String> _selectedRolesAllowedToRead;

    /**
     * Held per section, so each section states which version its content comes from.
     */
    private MultiWikiVersionId _versionId;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public MultiWikiSectionClientModel() {
    }

    /**
     * Fields are stored as given, without null checks or copies.
     */
    public MultiWikiSectionClientModel(final MultiWikiSectionId id, final String headline, final String text, final ImmutableList<String> selectedRolesAllowedToRead, final MultiWikiVersionId versionId) {
        _id = id;
        _headline = headline;
        _text = text;
        _selectedRolesAllowedToRead = selectedRolesAllowedToRead;
        _versionId = versionId;
    }

    public MultiWikiSectionId getId() {
        return _id;
    }

    public void setId(final MultiWikiSectionId id) {
        _id = id;
    }

    public String getHeadline() {
        return _headline;
    }

    public void setHeadline(final String headline) {
        _headline = headline;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public ImmutableList<String> getSelectedRolesAllowedToRead() {
        return _selectedRolesAllowedToRead;
    }

    public void setSelectedRolesAllowedToRead(final ImmutableList<String> selectedRolesAllowedToRead) {
        _selectedRolesAllowedToRead = selectedRolesAllowedToRead;
    }

    public MultiWikiVersionId getVersionId() {
        return _versionId;
    }

    public void setVersionId(final MultiWikiVersionId versionId) {
        _versionId = versionId;
    }
}
