/*
 * Immutable value for one section inside one stored version of a wiki. The constructor sets every
 * field once, and the getters only read them back. It acts as an item whose parent is the version,
 * reports the multi wiki component type, and lets visitors handle it through the visit overload
 * for its own class.
 */
package de.braretix.onx.multiwiki.shared.server.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;

import javax.annotation.Nonnull;

/**
 * A section as stored in a version of a multi wiki; as an {@link Item} its parent is the version.
 */
public class MultiWikiVersionSection implements Item<MultiWikiVersionSectionId>, Identifiable<MultiWikiVersionSectionId> {

    /**
     * Id of this version's copy of the section, as opposed to _sectionId, which getSectionId
     * documents as shared by all versions.
     */
    private final MultiWikiVersionSectionId _id;

    private final MultiWikiVersionId _versionId;

    private final MultiWikiSectionId _sectionId;

    /**
     * Stored as given; the constructor does not check that it is zero or more.
     */
    private final int _position;

    /**
     * Headline and text are not marked non-null, unlike the ids, so callers of their getters must
     * allow for null.
     */
    private final String _headline;

    private final String _text;

    /**
     * This is an ImmutableList, so the getter can hand out this same instance without any caller
     * being able to change the roles.
     */
    private final ImmutableList<String> _selectedRolesAllowedToRead;

    public MultiWikiVersionSection(@Nonnull final MultiWikiVersionSectionId id, @Nonnull final MultiWikiVersionId versionId,
            @Nonnull final MultiWikiSectionId sectionId, final int position, final String headline, final String text,
            @Nonnull final ImmutableList<String> selectedRolesAllowedToRead) {
        _id = id;
        _versionId = versionId;
        _sectionId = sectionId;
        _position = position;
        _headline = headline;
        _text = text;
        _selectedRolesAllowedToRead = selectedRolesAllowedToRead;
    }

    @Override
    public MultiWikiVersionSectionId getId() {
        return _id;
    }

    @Override
    public MultiWikiVersionId getParentId() {
        return _versionId;
    }

    /**
     * @return the id the section keeps in all versions
     */
    @Nonnull
    public MultiWikiSectionId getSectionId() {
        return _sectionId;
    }

    /**
     * @return the position of the section in its version, starting at 0
     */
    public int getPosition() {
        return _position;
    }

    public String getHeadline() {
        return _headline;
    }

    public String getText() {
        return _text;
    }

    /**
     * @return the names of the roles that may read the section
     */
    @Nonnull
    public ImmutableList<String> getSelectedRolesAllowedToRead() {
        return _selectedRolesAllowedToRead;
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.MULTI_WIKI;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Double dispatch: the visitor's overload for this class runs, and its result is returned
        // unchanged.
        return visitor.visit(this);
    }
}
