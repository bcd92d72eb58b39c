/*
 * Mutable teaser for a person the viewer may see, with the name parts, logo, language and account
 * state filled in through setters after the no-argument constructor. The item type and visibility
 * are not stored but fixed in code, which sets it apart from PersonPlaceholderTeaserModel. getName
 * delegates to getFullName, so both return the same value.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * The teaser of a person the viewer may see.
 */
public class PersonFullTeaserModel implements PersonTeaserModel {

    private static final long serialVersionUID = 1L;

    private PersonId _id;
    private String _fullName;
    private String _shortName;
    private String _logo;
    private String _firstname;
    private String _lastname;
    private String _languageId;
    private boolean _active;
    private boolean _blocked;
    private boolean _deleted;

    public PersonFullTeaserModel() {
    }

    @Override
    public PersonId getId() {
        return _id;
    }

    public void setId(final PersonId id) {
        _id = id;
    }

    @Override
    public ItemType getType() {
        // Fixed, not stored: every teaser of this class is a profile item.
        return ItemType.PROFILE;
    }

    @Override
    public String getName() {
        // Reads through getFullName, so a subclass overriding getFullName also changes getName.
        return getFullName();
    }

    @Override
    public String getFullName() {
        return _fullName;
    }

    public void setFullName(final String fullName) {
        _fullName = fullName;
    }

    @Override
    public String getShortName() {
        return _shortName;
    }

    public void setShortName(final String shortName) {
        _shortName = shortName;
    }

    @Override
    public String getLogo() {
        return _logo;
    }

    public void setLogo(final String logo) {
        _logo = logo;
    }

    @Override
    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(final String firstname) {
        _firstname = firstname;
    }

    @Override
    public String getLastname() {
        return _lastname;
    }

    public void setLastname(final String lastname) {
        _lastname = lastname;
    }

    @Override
    public String getLanguageId() {
        return _languageId;
    }

    public void setLanguageId(final String languageId) {
        _languageId = languageId;
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    public void setActive(final boolean active) {
        _active = active;
    }

    @Override
    public boolean isBlocked() {
        return _blocked;
    }

    public void setBlocked(final boolean blocked) {
        _blocked = blocked;
    }

    @Override
    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(final boolean deleted) {
        _deleted = deleted;
    }

    @Override
    public boolean isVisible() {
        // Always true, unlike the placeholder teaser, which returns false; this flag tells a
        // visible person from a hidden one.
        return true;
    }

    @Override
    public String toString() {
        // Shows only id and full name; the other fields stay out of the string.
        return "PersonTeaser[" + _id + ", " + _fullName + "]";
    }
}
