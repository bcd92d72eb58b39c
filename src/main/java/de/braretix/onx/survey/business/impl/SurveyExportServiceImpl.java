/*
 * Builds a CSV export of a survey's answers. It loads the survey, maps every multiple-choice
 * answer id to its text, groups the participant answers by participant, and loads the persons
 * unless the survey is anonymous. It writes a header with a localized participant label and one
 * column per question. Then it writes one row per participant, holding free text or looked-up
 * choice texts for each question. The CSV goes into a StringWriter that is read only after the
 * printer is closed.
 */
package de.braretix.onx.survey.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.survey.business.SurveyExportService;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link SurveyExportService}: one row per participant with the participant's
 * name (or a number for anonymous surveys) and the answers to each question; chosen answers of a
 * question are joined by ", ".
 */
@Service
public class SurveyExportServiceImpl implements SurveyExportService {

    @Autowired
    private SurveyService _surveyService;

    @Autowired
    private PersonService _personService;

    @Autowired
    private I18nService _i18nService;

    @Override
    public String createSurveyResultCSV(final SurveyId surveyId, final AuthorizationContext authorizationContext) {
        final DBSurvey survey = _surveyService.getBySurveyId(surveyId);
        // A missing survey ends the export with a ServiceException instead of producing an empty
        // CSV.
        if (survey == null) {
            throw new ServiceException("Survey " + surveyId + " does not exist");
        }
        final SurveyConstants constants = _i18nService.createProxy(SurveyConstants.class, authorizationContext.getLocale());
        // Null questions count as none, which gives a CSV with only the participant column.
        final List<DBSurveyQuestion> questions = survey.getQuestions() != null ? survey.getQuestions()
                : ImmutableList.<DBSurveyQuestion> of();
        // One map covers all questions, so the lookups below need only the answer id, not its
        // question.
        final Map<MultipleChoiceAnswerId, String> answerTexts = new HashMap<>();
        for (final DBSurveyQuestion question : questions) {
            if (question.getMultipleChoiceAnswers() != null) {
                for (final DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {
                    answerTexts.put(answer.getId(), answer.getAnswer());
                }
            }
        }
        // Multimaps.index keeps the order of the answer list, and keySet iterates participants in
        // the order of their first answer. That order fixes the row order and the numbers given to
        // anonymous rows.
        final ImmutableListMultimap<PersonId, DBSurveyParticipantAnswer> answersByParticipant = Multimaps.index(
                _surveyService.getParticipantAnswersBySurveyId(surveyId, authorizationContext), DBSurveyParticipantAnswer::getParticipantId);
        // Anonymous surveys load no persons, so every lookup below misses and those rows show
        // numbers.
        final Map<PersonId, DBPerson> persons = survey.isAnonym() ? new HashMap<PersonId, DBPerson>()
                : _personService.getPersonsByIds(answersByParticipant.keySet());

        final StringWriter out = new StringWriter();
        try (CSVPrinter printer = new CSVPrinter(out, CSVFormat.EXCEL)) {
            final List<String> header = new ArrayList<>();
            header.add(constants.participant());
            for (final DBSurveyQuestion question : questions) {
                header.add(question.getQuestion());
            }
            printer.printRecord(header);
            // Rows are counted from 1, so the third participant gets "3". The counter also
            // advances for named participants, so a person missing from the map gets their row's
            // position.
            int number = 0;
            for (final PersonId participant : answersByParticipant.keySet()) {
                number++;
                final List<String> row = new ArrayList<>();
                final DBPerson person = persons.get(participant);
                row.add(person != null ? person.getFullName() : String.valueOf(number));
                final ImmutableListMultimap<SurveyQuestionId, DBSurveyParticipantAnswer> byQuestion = Multimaps.index(
                        answersByParticipant.get(participant), DBSurveyParticipantAnswer::getQuestionId);
                for (final DBSurveyQuestion question : questions) {
                    final List<String> texts = new ArrayList<>();
                    // A question the participant did not answer yields no entries and so an empty
                    // cell.
                    for (final DBSurveyParticipantAnswer answer : byQuestion.get(question.getId())) {
                        // A choice id that has no text in answerTexts adds null here.
                        texts.add(question.isFreetextAnswer() ? answer.getFreetextAnswer()
                                : answerTexts.get(answer.getMultipleChoiceAnswerId()));
                    }
                    // Nulls are dropped, so the choices "Red" and "Blue" give "Red, Blue", and an
                    // answer without text adds nothing.
                    row.add(Joiner.on(", ").skipNulls().join(texts));
                }
                printer.printRecord(row);
            }
        } catch (final IOException e) {
            throw new ServiceException("Failed to write the result of survey " + surveyId, e);
        }
        // The writer is read after the try block, once closing the printer has flushed all records
        // into it.
        return out.toString();
    }
}
