/*
 * Holds one author who can be chosen for a release: a fixed PersonId and a display name that
 * setName can change. It can be built directly or from a PersonSuggest search result, and it
 * compares by both id and name.
 */
package de.braretix.onx.common.presentation.client.model;

import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorSelectionView.AuthorSelectionModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.Nonnull;

/**
 * An author that can be chosen for a release: person id and display name.
 */
public class AuthorSelectionModelImpl implements AuthorSelectionModel {

    private final PersonId _id;
    /**
     * Not final, because setName replaces it after construction.
     */
    private String _name;

    public AuthorSelectionModelImpl(@Nonnull final PersonId id, @Nonnull final String name) {
        _id = id;
        _name = name;
    }

    public AuthorSelectionModelImpl(@Nonnull final PersonSuggest person) {
        this(person.getId(), person.getName());
    }

    @Override
    @Nonnull
    public PersonId getId() {
        return _id;
    }

    @Override
    @Nonnull
    public String getName() {
        return _name;
    }

    @Override
    public void setName(@Nonnull final String name) {
        _name = name;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AuthorSelectionModelImpl)) {
            return false;
        }
        final AuthorSelectionModelImpl other = (AuthorSelectionModelImpl) obj;
        // Both id and name must match, so the same person under two names gives two unequal
        // models, and renaming an instance held in a HashSet or as a HashMap key leaves it under
        // its old hash.
        return _id.equals(other._id) && _name.equals(other._name);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals; for example, an id hash of 2 and a name hash of
        // 5 give 31 * 2 + 5 = 67.
        return 31 * _id.hashCode() + _name.hashCode();
    }

    @Override
    public String toString() {
        return "AuthorSelectionModel[" + _id + ", " + _name + "]";
    }
}
