/*
 * Callback contract for a survey tab, invoked when the tab is shown.
 */
package de.braretix.onx.survey.presentation.client.ui;

public interface SurveyTab {
    public void onTabShow();
}
