/*
 * Contract for the survey module's client-side factory. It hands out the async survey controller,
 * the list and teaser views and the survey texts, puts a teaser widget into a given placeholder,
 * and may navigate to a survey when a new membership starts.
 */
package de.braretix.onx.survey.presentation.client;

import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyListView;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyTeaserView;
import de.braretix.onx.survey.presentation.shared.SurveyControllerAsync;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.SurveyModuleData;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SurveyClientFactory
{
	@Nonnull
	SurveyControllerAsync controller();

	@Nonnull
	SurveyListView listView(final SurveyListView.Presenter presenter);

	@Nonnull
	SurveyTeaserView teaserView();

	@Nonnull
	SurveyConstants i18nConstants();

	void createSurveyTeaserComponentWidget(SurveyModuleData data,
			PlaceHolder placeHolder);

	void redirectToSurveyOnNewMembershipIfNecessary(EntityInfo parentEntity);
}
