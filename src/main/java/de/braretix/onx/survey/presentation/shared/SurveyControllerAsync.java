/*
 * Mirrors SurveyController for GWT's asynchronous client calls. Each method keeps the synchronous
 * method's name and parameters and adds a final AsyncCallback. The result type moves into the
 * callback's type argument, and the method itself returns void. GWT pairs this interface with
 * SurveyController by its name, so any change to one must be made to the other.
 */
package de.braretix.onx.survey.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.List;

import javax.annotation.Nonnull;

public interface SurveyControllerAsync {

    void insertSurveyBaseData(DBSurvey survey, AsyncCallback<SurveyId> callback);

    void getRemoteBySurveyId(SurveyId id, AsyncCallback<DBSurvey> callback);

    /**
     * A void synchronous method maps to an AsyncCallback of Void, whose success value carries no
     * data.
     */
    void updateSurveyBaseData(DBSurvey survey, AsyncCallback<Void> callback);

    /**
     * Parameter order must match the synchronous saveQuestions, with the callback added last.
     */
    void saveQuestions(SurveyId id, List<DBSurveyQuestion> questions,
            boolean forceSave, AsyncCallback<QuestionSaveResult> callback);

    /**
     * The callback receives the same ListAndCount of teasers that the synchronous method returns.
     */
    void getSurveyTeasersByParentId(GlobalId parentId, int offset, int limit,
            AsyncCallback<ListAndCount<SurveyTeaser>> callback);

    void getSurveyDetailsById(SurveyId surveyId, AsyncCallback<SurveyDetails> callback);

    void deleteSurvey(SurveyId surveyId, AsyncCallback<Void> callback);

    void saveSurveyParticipantAnswers(SurveyId surveyId, List<DBSurveyParticipantAnswer> answers,
            AsyncCallback<SurveyTeaser> callback);

    void deleteSurveyParticipantAnswers(SurveyId surveyId, AsyncCallback<SurveyDetails> callback);

    void getSurveyResultById(SurveyId surveyId, AsyncCallback<SurveyResult> callback);

    /**
     * The primitive boolean result of the synchronous method is boxed to Boolean in the callback
     * type.
     */
    void mayCreateSurvey(@Nonnull EntityId entityId, @Nonnull AsyncCallback<Boolean> callback);

    /**
     * The callback may receive null, because the synchronous method is marked CheckForNull.
     */
    void getRedirectSurveyOnNewMembership(@Nonnull EntityId entityId, @Nonnull AsyncCallback<SurveyId> callback);
}
