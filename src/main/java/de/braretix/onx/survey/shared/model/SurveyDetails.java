/*
 * Extends SurveyTeaser with what a survey's own page needs beyond the list view: the entity it
 * belongs to, the owner as a person teaser, and the participant count. It is a plain mutable bean,
 * and every value comes from whoever sets it.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

/**
 * A survey as the current user sees it on its page, with its entity and its number of participants.
 */
public class SurveyDetails extends SurveyTeaser {

    private static final long serialVersionUID = 1L;

    private EntityInfo _parentEntity;

    private PersonTeaserModel _surveyOwner;

    /**
     * Set independently of any answers held in the teaser part.
     */
    private int _participantCount;

    public SurveyDetails() {
    }

    public EntityInfo getParentEntity() {
        return _parentEntity;
    }

    public void setParentEntity(final EntityInfo parentEntity) {
        _parentEntity = parentEntity;
    }

    public PersonTeaserModel getSurveyOwner() {
        return _surveyOwner;
    }

    public void setSurveyOwner(final PersonTeaserModel surveyOwner) {
        _surveyOwner = surveyOwner;
    }

    public int getParticipantCount() {
        return _participantCount;
    }

    public void setParticipantCount(final int participantCount) {
        _participantCount = participantCount;
    }
}
