package de.braretix.onx.survey.shared.model;

import com.ellebex.toro.common.shared.model.ValidationException;

import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Checks the answers of a participant to a question against the rules of the question.
 */
public final class SurveyParticipantAnswerValidator {

    private SurveyParticipantAnswerValidator() {
        // utility class
    }

    /**
     * A free text question takes one non-empty text; a multiple choice question takes between its
     * minimum and maximum number of different answers of its own.
     *
     * @throws ValidationException
     *           with a localized message if the answers break a rule
     */
    public static void validate(@Nonnull final DBSurveyQuestion question, @Nonnull final List<DBSurveyParticipantAnswer> answers,
            @Nonnull final SurveyConstants surveyConstants, @Nonnull final SurveyMessages surveyMessages)
            throws ValidationException {
        if (question.isFreetextAnswer()) {
            // No answer and several answers fail the same way, with the same message as a blank
            // text.
            if (answers.size() != 1) {
                throw new ValidationException(surveyConstants.answerRequired());
            }
            final String text = answers.get(0).getFreetextAnswer();
            // trim() makes a text of only spaces, e.g. "   ", count as missing.
            if (text == null || text.trim().isEmpty()) {
                throw new ValidationException(surveyConstants.answerRequired());
            }
            return;
        }
        final Set<MultipleChoiceAnswerId> allowed = new HashSet<MultipleChoiceAnswerId>();
        // With no answers to choose from, the allowed set stays empty, so any chosen answer fails
        // below.
        if (question.getMultipleChoiceAnswers() != null) {
            for (final DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {
                allowed.add(answer.getId());
            }
        }
        final Set<MultipleChoiceAnswerId> chosen = new HashSet<MultipleChoiceAnswerId>();
        for (final DBSurveyParticipantAnswer answer : answers) {
            final MultipleChoiceAnswerId id = answer.getMultipleChoiceAnswerId();
            // Set.add returns false for a repeat, so choosing the same answer twice is rejected
            // instead of counted once.
            if (id == null || !allowed.contains(id) || !chosen.add(id)) {
                throw new ValidationException(surveyConstants.invalidAnswer());
            }
        }
        // The bounds are checked only after every id has passed, and they count distinct answers:
        // e.g. a min of 2 with one chosen answer fails here. An empty list passes when there is no
        // min.
        final Integer min = question.getMinAnswers();
        if (min != null && chosen.size() < min.intValue()) {
            throw new ValidationException(surveyMessages.selectAtLeastXAnswers(min.intValue()));
        }
        final Integer max = question.getMaxAnswers();
        if (max != null && chosen.size() > max.intValue()) {
            throw new ValidationException(surveyMessages.selectAtMostXAnswers(max.intValue()));
        }
    }
}
