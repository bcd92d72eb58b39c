/*
 * A workstream message saying that a survey was published; it holds the survey id and, once set,
 * the survey title. A new message is built from owner, entity and survey id, with type
 * SURVEY_PUBLISHED. A message rebuilt from its stored form gets only the base fields, so the
 * survey id and title stay null until the setters fill them. accept dispatches to the visitor's
 * survey-published method.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A survey was published.
 */
public class SurveyPublished extends ActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    private SurveyId _surveyId;

    private String _surveyTitle;

    /**
     * Infrastructure constructor.
     */
    protected SurveyPublished() {
    }

    public SurveyPublished(@Nonnull final PersonId ownerId, @Nonnull final EntityId entityId,
            @Nonnull final SurveyId surveyId) {
        super(WorkstreamMessageType.SURVEY_PUBLISHED, ownerId, entityId);
        _surveyId = surveyId;
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public SurveyPublished(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        // Hands only the stored data to the superclass and reads neither survey field, which is
        // why both survey getters are marked CheckForNull.
        super(message, author, may);
    }

    @CheckForNull
    public SurveyId getSurveyId() {
        return _surveyId;
    }

    public void setSurveyId(@Nullable final SurveyId surveyId) {
        _surveyId = surveyId;
    }
    @CheckForNull
    public String getSurveyTitle() {
        return _surveyTitle;
    }

    public void setSurveyTitle(@Nullable final String surveyTitle) {
        _surveyTitle = surveyTitle;
    }
    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        return visitor.visitSurveyPublished(this);
    }
}
