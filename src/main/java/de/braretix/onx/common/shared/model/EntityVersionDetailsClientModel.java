/*
 * Extends the client copy of a version with its author, its reviewers and the actions the user may
 * take on it. The super constructor copies the version data first; the collections are then stored
 * as immutable copies. Equality and hashing are inherited, so only the version id counts for them.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * An entity version with its author, its reviewers and the actions the user may do on it, for the
 * list of versions.
 */
public class EntityVersionDetailsClientModel extends EntityVersionClientModel {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _author;

    private ImmutableList<PersonTeaserModel> _reviewers;

    private ImmutableSet<Action> _allowedActions;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityVersionDetailsClientModel() {
        // For serialization
    }

    public EntityVersionDetailsClientModel(@Nonnull final IEntityVersion version, @Nonnull final PersonTeaserModel author,
            @Nonnull final Collection<PersonTeaserModel> reviewers, @Nonnull final Collection<Action> allowedActions) {
        // Runs first, so every inherited version field is already filled before the extra data is
        // set.
        super(version);
        _author = author;
        // Guava's copyOf makes an immutable copy that keeps the given order and throws
        // NullPointerException on null elements; changes to the caller's collection later have no
        // effect.
        _reviewers = ImmutableList.copyOf(reviewers);
        // Duplicate actions collapse into one, and the first-seen order is kept.
        _allowedActions = ImmutableSet.copyOf(allowedActions);
    }

    @Nonnull
    public PersonTeaserModel getAuthor() {
        return _author;
    }

    @Nonnull
    public ImmutableList<PersonTeaserModel> getReviewers() {
        return _reviewers;
    }

    @Nonnull
    public ImmutableSet<Action> getAllowedActions() {
        return _allowedActions;
    }
}
