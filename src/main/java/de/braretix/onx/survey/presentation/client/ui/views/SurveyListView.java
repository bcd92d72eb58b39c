package de.braretix.onx.survey.presentation.client.ui.views;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Passive list view; the presenter decides what is visible, the view only applies it.
 */
@ParametersAreNonnullByDefault
public interface SurveyListView extends IsWidget {

  /**
   * Callbacks the view invokes on user actions.
   */
  public static interface Presenter {

    /**
     * Navigates to next page of Surveys.
     */
    void nextPage();

    /**
     * Navigates to previous page of Surveys.
     */
    void previousPage();

    /**
     * Returns a history token to navigate to a view that allows the user to create a new Survey.
     *
     * @return history token
     */
    @Nonnull
    String getCreateNewSurveyTargetHistoryToken();

  }

  /**
   * Add Survey to Page (the view decides where and how to display).
   *
   * @param teaserView
   *          The Survey to add
   */
  void addSurvey(SurveyTeaserView teaserView);

  /**
   * Show a error message to the user (the view decides how to display).
   *
   * @param message
   *          An explanation of the error that has occurred
   */
  void showError(String message);

  /**
   * Change whether to show some kind of wait indicator or not (= yes: surveys are being loaded, no: they are not being loaded).
   *
   * @param visible
   *          Should the wait indicator be visible or not?
   */
  void setWaitIndicatorVisibility(boolean visible);

  /**
   * Removes all content
   */
  void clear();

  /**
   * Enabled or disabled the next button
   *
   * @param enabled
   *          true to enable, false to disable
   */
  void setNextButtonEnabled(boolean enabled);

  /**
   * Enabled or disabled the previous button
   *
   * @param enabled
   *          true to enable, false to disable
   */
  void setPreviousButtonEnabled(boolean enabled);

  /**
   * Show the pager (next/prev buttons).
   *
   * @param visible
   *          true if visible
   */
  void setPagerVisible(boolean visible);

  /**
   * Show the "no surveys available" label.
   *
   * @param visible
   *          true if visible
   */
  void setNoSurveysLabelVisible(boolean visible);

  /**
   * Show the add button for a new survey
   *
   * @param visible
   *          true if visible
   */
  void setAddButtonVisible(boolean visible);

}
