/*
 * Pairs a person teaser with an entity-version review status so the client gets both as one
 * serializable value. The public constructor sets both fields once, and nothing here changes them
 * afterwards.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;

import java.io.Serializable;

/**
 * A reviewer of an entity version and the state of his review.
 */
public class PersonTeaserWithEntityVersionReviewStatusModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _personTeaser;
    private EntityVersionReviewStatus _reviewStatus;

    /**
     * Both fields stay null until a serializer fills them, so the getters of such an instance
     * return null.
     */
    protected PersonTeaserWithEntityVersionReviewStatusModel() {
        // for serialization
    }

    public PersonTeaserWithEntityVersionReviewStatusModel(final PersonTeaserModel personTeaser,
            final EntityVersionReviewStatus reviewStatus) {
        _personTeaser = personTeaser;
        _reviewStatus = reviewStatus;
    }

    public PersonTeaserModel getPersonTeaser() {
        return _personTeaser;
    }

    public EntityVersionReviewStatus getReviewStatus() {
        return _reviewStatus;
    }
}
