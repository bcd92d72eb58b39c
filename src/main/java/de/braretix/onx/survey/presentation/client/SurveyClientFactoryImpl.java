/*
 * Implements the survey client factory on top of the application-wide ClientFactory. One async
 * survey controller is created and bound to the /survey path at construction, and it is reused for
 * every call. Views and the teaser widget are built fresh on each request. The membership redirect
 * first checks the host's config for the entity's type, and only then asks the server which
 * survey, if any, to open. It then moves the browser history to that survey.
 */
package de.braretix.onx.survey.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsHandler;
import de.braretix.onx.survey.presentation.client.ui.SurveyTeaserComponentWidget;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyListView;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyListViewImpl;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyTeaserView;
import de.braretix.onx.survey.presentation.client.ui.views.SurveyTeaserViewImpl;
import de.braretix.onx.survey.presentation.shared.SurveyController;
import de.braretix.onx.survey.presentation.shared.SurveyControllerAsync;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyModuleData;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SurveyClientFactoryImpl implements SurveyClientFactory
{
	private final SurveyControllerAsync _remoteService;
	private final ClientFactory _clientFactory;


	public SurveyClientFactoryImpl(final ClientFactory clientFactory)
	{
		_remoteService = GWT.create(SurveyController.class);
		_clientFactory = clientFactory;
		// Points the proxy at the /survey path right after creation, so every caller of
		// controller() gets an already configured instance.
		UrlUtil.setRemoteServiceUrl(_remoteService, "/survey"); //$NON-NLS-1$
	}

	@Override
	public SurveyControllerAsync controller()
	{
		return _remoteService;
	}

	@Override
	public SurveyListView listView(final SurveyListView.Presenter presenter)
	{
		// The texts come through the shared ClientFactory's survey factory rather than from this
		// instance's own i18nConstants().
		return new SurveyListViewImpl(presenter, _clientFactory
				.surveyClientFactory().i18nConstants());
	}

	@Override
	public SurveyTeaserView teaserView()
	{
		return new SurveyTeaserViewImpl(_clientFactory.dateFormatter());
	}

	@Override
	public SurveyConstants i18nConstants()
	{
		return I18nMediator.SURVEY;
	}

	@Override
	public void createSurveyTeaserComponentWidget(final SurveyModuleData data,
			final PlaceHolder placeHolder)
	{
		placeHolder
		.replace(new SurveyTeaserComponentWidget(data, _clientFactory));
	}

	@Override
	public void redirectToSurveyOnNewMembershipIfNecessary(
			final EntityInfo parentEntity)
	{
		final ClientEntityConfig clientEntityConfig =
				_clientFactory.getHostPropertiesBean().getClientEntityConfig(
						parentEntity.getType());
		// A missing config for the entity type counts as disabled, so no server call is made.
		if ((clientEntityConfig != null)
				&& clientEntityConfig.isRedirectToSurveyOnNewMemberEnabled())
		{
			_remoteService.getRedirectSurveyOnNewMembership(
					parentEntity.getId(), new ErrorHandlingAsyncCallback<SurveyId>(_clientFactory)
			{
						@Override
						public void handleSuccess(final SurveyId result)
						{
							// A null result means the server named no survey, and the current
							// history entry stays as it is.
							if (result != null)
							{
								History.newItem(SurveyDetailsHandler.token(result));
							}
						}
			});
		}
	}
}
