/*
 * Persists surveys, their questions, multiple-choice answers and participant answers. Each
 * SurveyDAO method is delegated to a named statement on one IbatisStatementBuilder created for
 * "Survey". Every method picks a statement id and binds its parameters; reads map the result as a
 * single object, a list, a set or a count. Collections of ids or rows are first copied into an
 * ImmutableSet and then handed to partition(...), so duplicates are dropped and nulls are
 * rejected. The only logic beyond delegation fills in a missing survey creation date from the
 * injected Clock before insert.
 */
package de.braretix.onx.survey.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.integration.persistence.SurveyDAO;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IbatisSurveyDAO implements SurveyDAO {

    /**
     * This builder is bound to the "Survey" statement group and is shared by every method of the
     * DAO.
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    /**
     * The clock is used only to supply the default creation date in insertSurveyBaseData.
     */
    private final Clock _clock;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisSurveyDAO(
        StatementBuilderFactory statementBuilderFactory,
        Clock clock)
    {
        _clock = clock;
        // The builder is obtained once, at construction, rather than per call.
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("Survey");
    }

    @Override
    public void insertSurveyBaseData(final DBSurvey survey)
    {
        // Only a missing create date is filled in, so a date the caller set is kept; the passed
        // survey object is mutated, so the caller sees the date afterwards.
        if(survey.getCreateDate() == null) {
            survey.setCreateDate(_clock.nowDate());
        }
        _ibatisBuilder.insert("insertSurveyBaseData").param(survey);
    }

    @Override
    public void updateSurveyBaseData(DBSurvey survey)
    {
        _ibatisBuilder.update("updateSurveyBaseData").param(survey);
    }

    @Override
    public void deleteSurveysByIds(Iterable<SurveyId> ids)
    {
        // The ids go through partition rather than param, as in every multi-id or multi-row call
        // here; ImmutableSet.copyOf collapses repeated ids and throws on a null element.
        _ibatisBuilder.delete("deleteSurveysByIds")
            .partition(ImmutableSet.copyOf(ids));
    }

    @Override
    public DBSurvey getSurveyById(final SurveyId id)
    {
        return _ibatisBuilder.select("getSurveyById").param(id).asObject();
    }

    @Override
    public List<DBSurvey> getSurveysByParentId(GlobalId id) {
        // The GlobalId is bound in its map form, so the statement reads that map's entries as
        // named parameters; the same form is used in getSurveyIdsByParentId and
        // getRedirectSurveyOnNewMembership.
        return _ibatisBuilder.select("getSurveysByParentId").param(id.asMap()).asList();
    }

    @Override
    public void insertMultipleChoiceAnswer(DBMultipleChoiceAnswer answer)
    {
        _ibatisBuilder.insert("insertMultipleChoiceAnswer").param(answer);
    }

    @Override
    public void updateMultipleChoiceAnswer(DBMultipleChoiceAnswer answer)
    {
        _ibatisBuilder.update("updateMultipleChoiceAnswer").param(answer);
    }

    @Override
    public void deleteMultipleChoiceAnswer(MultipleChoiceAnswerId id)
    {
        _ibatisBuilder.delete("deleteMultipleChoiceAnswer").param(id);
    }

    @Override
    public void insertQuestionBaseData(DBSurveyQuestion surveyQuestion)
    {
        _ibatisBuilder.insert("insertQuestionBaseData").param(surveyQuestion);
    }

    @Override
    public void updateQuestionBaseData(DBSurveyQuestion surveyQuestion)
    {
        _ibatisBuilder.update("updateQuestionBaseData").param(surveyQuestion);
    }

    @Override
    public void deleteQuestion(SurveyQuestionId id)
    {
        _ibatisBuilder.delete("deleteQuestion").param(id);
    }

    @Override
    public void deleteQuestionsBySurveyId(SurveyId surveyId)
    {
        _ibatisBuilder.delete("deleteQuestionsBySurveyId").param(surveyId);
    }

    @Override
    public void insertMultipleChoiceAnswers(
        List<DBMultipleChoiceAnswer> answers)
    {
        // Copying into a set means answers that are equal under DBMultipleChoiceAnswer's equality
        // are inserted only once, in first-occurrence order.
        _ibatisBuilder.insert("insertMultipleChoiceAnswers").partition(ImmutableSet.copyOf(answers));
    }

    @Override
    public void deleteParticipantAnswersByPersonIdAndSurveyId(
        PersonId personId, SurveyId surveyId)
    {
        // The two ids are bound as alternating name/value pairs, under the names "personId" and
        // "surveyId".
        _ibatisBuilder.delete("deleteParticipantAnswersByPersonIdAndSurveyId")
                .param("personId", personId, "surveyId", surveyId);
    }

    @Override
    public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersByPersonIdAndSurveyId(
        PersonId personId, SurveyId surveyId)
    {
        return _ibatisBuilder.select("getParticipantAnswersByPersonIdAndSurveyId")
            .param("personId", personId, "surveyId", surveyId).asList();
    }

    @Override
    public void insertParticipantAnswers(
        List<DBSurveyParticipantAnswer> participantAnswers)
    {
        // As with multiple-choice answers, participant answers that are equal collapse into a
        // single insert.
        _ibatisBuilder.insert("insertParticipantAnswers").partition(ImmutableSet.copyOf(participantAnswers));
    }

    @Override
    public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(
        SurveyId surveyId)
    {
        return _ibatisBuilder.select("getParticipantAnswersBySurveyId").param(surveyId).asList();
    }

    @Override
    public int getParticipantCount(SurveyId surveyId)
    {
        // The count is returned as a plain int through asCount.
        return _ibatisBuilder.select("getParticipantCount").param(surveyId).asCount();
    }

    @Override
    public void deleteParticipantAnswersByPersonIdAndSurveyIds(
        PersonId personId, Iterable<SurveyId> surveyIds)
    {
        // The survey ids are partitioned under the name "surveyIds", and the personId map is
        // passed as an extra fixed parameter next to the partitioned ids.
        _ibatisBuilder.delete("deleteParticipantAnswersByPersonIdAndSurveyIds")
                .partition("surveyIds", ImmutableSet.copyOf(surveyIds),
                        ImmutableMap.of("personId", personId));
    }

    @Override
    public ImmutableList<SurveyId> getParticipatedSurveyIdsByPersonId(
        PersonId personId)
    {
        return _ibatisBuilder.select("getParticipatedSurveyIdsByPersonId").param(personId).asList();
    }

    @Override
    public ImmutableList<DBSurvey> getSurveysByIds(
        Iterable<SurveyId> surveyIds)
    {
        // The result of the partitioned select is returned as a single ImmutableList.
        return _ibatisBuilder.select("getSurveysByIds")
            .partition(ImmutableSet.copyOf(surveyIds)).asList();
    }

    @Override
    public ImmutableSet<SurveyId> getSurveyIdsByParentId(GlobalId parentId) {
        // This query returns an ImmutableSet, so any repeated ids in the result appear once.
        return _ibatisBuilder.select("getSurveyIdsByParentId").param(parentId.asMap())
                .asSet();
    }

    @Override
    public SurveyId getRedirectSurveyOnNewMembership(EntityId entityId)
    {
        // This is the only statement here that goes through selectDbSpecific instead of select;
        // the entity id is bound in its map form.
        return _ibatisBuilder.selectDbSpecific("getRedirectSurveyOnNewMembership")
            .param(entityId.asMap()).asObject();
    }
}
