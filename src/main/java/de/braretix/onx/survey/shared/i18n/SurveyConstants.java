/*
 * Declares the survey module's fixed texts as methods with no arguments, and each method's
 * annotation gives its English default. The key prefix and dictionary name keep these keys
 * separate from those of SurveyMessages, which holds the texts that take arguments.
 */
package de.braretix.onx.survey.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Survey/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("SurveyConstants")
public interface SurveyConstants extends DynamicPropertyMessages {

    /**
     * Every method here is marked Nonnull, so callers such as SurveyQuestionsWidget use the result
     * without a null check.
     */
    @Nonnull
    @Properties.DefaultValue("Add new survey")
    String addNewSurvey();

    @Nonnull
    @Properties.DefaultValue("Add survey option")
    String addSurveyOption();

    @Nonnull
    @Properties.DefaultValue("Anonymous")
    String anonymous();

    /**
     * SurveyQuestionsWidget passes this whole interface to SurveyParticipantAnswerValidator, so
     * that validator can take its texts from here.
     */
    @Nonnull
    @Properties.DefaultValue("Answer required")
    String answerRequired();

    @Nonnull
    @Properties.DefaultValue("Answers saved")
    String answersSaved();

    @Nonnull
    @Properties.DefaultValue("Back to the questions")
    String backToQuestionConfigLabel();

    @Nonnull
    @Properties.DefaultValue("Changing")
    String changingLabel();

    @Nonnull
    @Properties.DefaultValue("Create asurvey")
    String createASurvey();

    @Nonnull
    @Properties.DefaultValue("Create survey")
    String createSurveyBreadCrumpLabel();

    @Nonnull
    @Properties.DefaultValue("CSV export")
    String csvExportLabel();

    @Nonnull
    @Properties.DefaultValue("Delete my answers option")
    String deleteMyAnswersOption();

    @Nonnull
    @Properties.DefaultValue("Delete survey option")
    String deleteSurveyOption();

    /**
     * The show texts have matching hide texts further down, namely hideMoreFreetextAnswersLabel
     * and hideMoreParticipantLabel. A label changed on one side of a pair should be matched on the
     * other.
     */
    @Nonnull
    @Properties.DefaultValue("Show more free text answers")
    String dispalyMoreFreetextAnswersLabel();

    @Nonnull
    @Properties.DefaultValue("Show more participants")
    String dispalyMoreParticipantLabel();

    @Nonnull
    @Properties.DefaultValue("Show my answers")
    String displayMyAnswersLabel();

    @Nonnull
    @Properties.DefaultValue("Show result")
    String displayResultLabel();

    @Nonnull
    @Properties.DefaultValue("Display survey questions")
    String displaySurveyQuestions();

    @Nonnull
    @Properties.DefaultValue("Do you realy want to delete your answers")
    String doYouRealyWantToDeleteYourAnswers();

    @Nonnull
    @Properties.DefaultValue("Edit survey option")
    String editSurveyOption();

    @Nonnull
    @Properties.DefaultValue("Hide more free text answers")
    String hideMoreFreetextAnswersLabel();

    @Nonnull
    @Properties.DefaultValue("Hide more participants")
    String hideMoreParticipantLabel();

    /**
     * When validation fails, the widget shows the exception's message in the error label under the
     * question.
     */
    @Nonnull
    @Properties.DefaultValue("This answer is not valid.")
    String invalidAnswer();

    @Nonnull
    @Properties.DefaultValue("Max value out of range")
    String maxValueOutOfRange();

    @Nonnull
    @Properties.DefaultValue("Min bigger than max error msg")
    String minBiggerThanMaxErrorMsg();

    @Nonnull
    @Properties.DefaultValue("Min max value required error msg")
    String minMaxValueRequiredErrorMsg();

    @Nonnull
    @Properties.DefaultValue("Min value out of range")
    String minValueOutOfRange();

    @Nonnull
    @Properties.DefaultValue("Module configuration may")
    String moduleConfigurationMay();

    @Nonnull
    @Properties.DefaultValue("Named")
    String named();

    /**
     * SurveyQuestionsWidget shows this in place of the questions when the survey data is missing
     * or has no questions.
     */
    @Nonnull
    @Properties.DefaultValue("No answers available")
    String noAnswersAvailable();

    @Nonnull
    @Properties.DefaultValue("No answers for this survey")
    String noAnswersForThisSurvey();

    @Nonnull
    @Properties.DefaultValue("No surveys available")
    String noSurveysAvailable();

    @Nonnull
    @Properties.DefaultValue("Not allowed to see survey")
    String notAllowedToSeeSurvey();

    @Nonnull
    @Properties.DefaultValue("Participant")
    String participant();

    @Nonnull
    @Properties.DefaultValue("Participant do not change answers")
    String participantDoNotChangeAnswers();

    @Nonnull
    @Properties.DefaultValue("Participant may changes answers")
    String participantMayChangesAnswers();

    @Nonnull
    @Properties.DefaultValue("Publish")
    String publishLabel();

    @Nonnull
    @Properties.DefaultValue("Publish survey warning")
    String publishSurveyWarning();

    @Nonnull
    @Properties.DefaultValue("Question")
    String questionLabel();

    @Nonnull
    @Properties.DefaultValue("Realy want delete survey")
    String realyWantDeleteSurvey();

    @Nonnull
    @Properties.DefaultValue("Result of the survey")
    String resultOfSurveyLabel();

    @Nonnull
    @Properties.DefaultValue("Result only for admin visible")
    String resultOnlyForAdminVisible();

    /**
     * This labels the result visibility setting. The texts for its options are visibilityAdmin,
     * visibilityParticipant and visibilityParticipantAndAfterExpiratationForAll further down.
     */
    @Nonnull
    @Properties.DefaultValue("Visibility of the result")
    String resultVisibilityLabel();

    @Nonnull
    @Properties.DefaultValue("Save questions failed")
    String saveQuestionsFailed();

    @Nonnull
    @Properties.DefaultValue("Survey base data tab")
    String surveyBaseDataTab();

    @Nonnull
    @Properties.DefaultValue("Survey")
    String surveyComponentLabel();

    @Nonnull
    @Properties.DefaultValue("Survey not published")
    String surveyNotPublished();

    @Nonnull
    @Properties.DefaultValue("Survey overview page")
    String surveyOverviewPage();

    @Nonnull
    @Properties.DefaultValue("Questions")
    String surveyQuestionsLabel();

    @Nonnull
    @Properties.DefaultValue("Survey questions tab")
    String surveyQuestionsTab();

    @Nonnull
    @Properties.DefaultValue("Type of survey")
    String surveyTypeLabel();

    @Nonnull
    @Properties.DefaultValue("Show survey details")
    String viewSurveyDetailsLabel();

    /**
     * There is one text per visibility option: admin, participant, and participant together with
     * everyone after expiry.
     */
    @Nonnull
    @Properties.DefaultValue("Visibility admin")
    String visibilityAdmin();

    @Nonnull
    @Properties.DefaultValue("Visibility participant")
    String visibilityParticipant();

    @Nonnull
    @Properties.DefaultValue("Visibility participant and after expiratation for all")
    String visibilityParticipantAndAfterExpiratationForAll();

    @Nonnull
    @Properties.DefaultValue("You dont have participated")
    String youDontHaveParticipated();

    @Nonnull
    @Properties.DefaultValue("You have participated")
    String youHaveParticipated();

    /**
     * This is the label of the save button, which the widget adds only when the user may answer.
     * The methods above are sorted by name, but this one sits at the end.
     */
    @Nonnull
    @Properties.DefaultValue("Save answers")
    String saveAnswers();
}
