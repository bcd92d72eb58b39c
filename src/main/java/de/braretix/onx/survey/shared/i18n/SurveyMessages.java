/*
 * Holds the survey texts that take arguments. Each {n} in a default is filled from the argument at
 * position n, counting from zero.
 */
package de.braretix.onx.survey.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Survey/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("SurveyMessages")
public interface SurveyMessages extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("Created by {0} on {1} at {2}")
    String createdByWithDateAndTime(String arg0, String arg1, String arg2);

    @Nonnull
    @Properties.DefaultValue("created the survey {0}.")
    String feedMessageSurveyCreated(String arg0);

    /**
     * The count is passed as an int. For 3, the default reads "The questions were saved; the
     * answers of 3 participants were deleted."
     */
    @Nonnull
    @Properties.DefaultValue("The questions were saved; the answers of {0} participants were deleted.")
    String questionSavedXAnswersOfParticipantDeleted(int arg0);

    @Nonnull
    @Properties.DefaultValue("{0} persons have answered already. Do you really want to save the questions? Their answers will get lost.")
    String relayWantToSaveQuestionIfAnswersWillGetLost(int arg0);

    /**
     * The widget hands this interface, together with the constants, to
     * SurveyParticipantAnswerValidator. For a minimum of 2, the default gives "Please select at
     * least 2 answers."
     */
    @Nonnull
    @Properties.DefaultValue("Please select at least {0} answers.")
    String selectAtLeastXAnswers(int min);

    @Nonnull
    @Properties.DefaultValue("Please select at most {0} answers.")
    String selectAtMostXAnswers(int max);

    @Nonnull
    @Properties.DefaultValue("{0} ({1} participants)")
    String surveyResultQuestionAndParticipantCount(String arg0, int arg1);
}
