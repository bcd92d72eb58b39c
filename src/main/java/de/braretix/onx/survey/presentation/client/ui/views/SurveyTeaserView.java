package de.braretix.onx.survey.presentation.client.ui.views;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Display of one survey in the list; a fresh instance is used per survey.
 */
@ParametersAreNonnullByDefault
public interface SurveyTeaserView extends IsWidget {

  /**
   * Set title of the Survey
   * 
   * @param title
   *          The Survey's title
   * @param surveyId
   *          The Survey's Id
   */
  void setTitle(String title, SurveyId surveyId);

  /**
   * Set the owner and the creation date of the Survey
   * 
   * @param name
   *          The owner's name
   * @param owner
   *          The owner
   * @param createDate
   *          the date the Survey was created
   */
  void setOwnerAndCreateDate(String name, PersonTeaserModel owner, Date createDate);

  /**
   * Set the status of participation in human-readable form
   * 
   * @param status
   *          the participation status text
   */
  void setParticipationStatus(String status);

  /**
   * Set the published status. If the teaser is not published (has no questions), a "not published" label is shown.
   * 
   * @param notPublished
   *          true if the Survey is not published
   */
  void setNotPublished(boolean notPublished);

}
