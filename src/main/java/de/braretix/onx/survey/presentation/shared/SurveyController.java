/*
 * Declares the synchronous GWT RPC contract for surveys, implemented on the server by
 * SurveyControllerImpl. The annotation binds the service to the relative path held in URL. Most
 * methods declare ServiceException so failures reach the client as that checked type. The two
 * membership-related methods declare no exception and carry nullness annotations.
 */
package de.braretix.onx.survey.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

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

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@RemoteServiceRelativePath(SurveyController.URL)
public interface SurveyController extends RemoteService {
    /**
     * Used by the RemoteServiceRelativePath annotation above, so changing it moves the servlet
     * path the client calls.
     */
    String URL = "/survey";

    SurveyId insertSurveyBaseData(DBSurvey survey) throws ServiceException;

    DBSurvey getRemoteBySurveyId(SurveyId id) throws ServiceException;

    void updateSurveyBaseData(DBSurvey survey) throws ServiceException;

    /**
     * forceSave is passed through to the service; the result type reports the outcome of the save.
     */
    QuestionSaveResult saveQuestions(SurveyId id, List<DBSurveyQuestion> questions, boolean forceSave) throws ServiceException;

    SurveyDetails getSurveyDetailsById(SurveyId surveyId) throws ServiceException;

    void deleteSurvey(SurveyId surveyId) throws ServiceException;

    SurveyTeaser saveSurveyParticipantAnswers(SurveyId surveyId, List<DBSurveyParticipantAnswer> answers) throws ServiceException;

    SurveyDetails deleteSurveyParticipantAnswers(SurveyId surveyId) throws ServiceException;

    SurveyResult getSurveyResultById(SurveyId surveyId) throws ServiceException;

    /**
     * offset and limit page the teasers; the result pairs one page with a count.
     */
    ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(GlobalId parentId, int offset, int limit) throws ServiceException;

    /**
     * Declares no ServiceException, unlike the methods above.
     */
    boolean mayCreateSurvey(@Nonnull EntityId entityId);

    /**
     * May return null, and callers must handle that case.
     */
    @CheckForNull
    SurveyId getRedirectSurveyOnNewMembership(@Nonnull EntityId entityId);
}
