/*
 * Teaser for a person the viewer may not see, holding only the id, a substitute name and the
 * deleted, active and blocked state, all fixed by the constructor. The substitute name serves as
 * full, short and plain name. The logo, name parts and language read as null and isVisible is
 * false, which sets it apart from PersonFullTeaserModel.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * The teaser of a person the viewer may not see: only id, a substitute name and the state.
 */
public class PersonPlaceholderTeaserModel implements PersonTeaserModel {

    private static final long serialVersionUID = 1L;

    private PersonId _id;
    private String _name;
    private boolean _deleted;
    private boolean _active;
    private boolean _blocked;

    protected PersonPlaceholderTeaserModel() {
        // for serialization
    }

    /**
     * @param name the name to show instead of the real one
     */
    public PersonPlaceholderTeaserModel(final PersonId id, final String name, final boolean deleted, final boolean active,
            final boolean blocked) {
        _id = id;
        _name = name;
        _deleted = deleted;
        _active = active;
        _blocked = blocked;
    }

    @Override
    public PersonId getId() {
        return _id;
    }

    @Override
    public ItemType getType() {
        return ItemType.PROFILE;
    }

    @Override
    public String getName() {
        // Goes through getFullName, so it returns the substitute name too.
        return getFullName();
    }

    @Override
    public String getFullName() {
        return _name;
    }

    @Override
    public String getShortName() {
        return _name;
    }

    /**
     * A hidden person shows no image.
     */
    @Override
    public String getLogo() {
        return null;
    }

    @Override
    public String getFirstname() {
        // Name parts are not kept, so this and getLastname return null; only _name is available.
        return null;
    }

    @Override
    public String getLastname() {
        return null;
    }

    @Override
    public String getLanguageId() {
        return null;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    public boolean isBlocked() {
        return _blocked;
    }

    @Override
    public boolean isDeleted() {
        return _deleted;
    }

    @Override
    public boolean isVisible() {
        // Always false, the marker of a placeholder teaser.
        return false;
    }

    @Override
    public String toString() {
        // The tag differs from the full teaser's, so placeholders are recognisable in the string.
        return "PersonPlaceholder[" + _id + ", " + _name + "]";
    }
}
