/*
 * Maps the settings history token to the account settings page. createWidget loads the account
 * module asynchronously. It then takes the person id from the token's first parameter, falling
 * back to the logged-in person, and reports NotLoggedInException when neither gives one. If the
 * host enables the new account settings, the browser is sent to the profile component's settings
 * token instead of getting a widget. The static token methods build settings tokens with or
 * without a person id.
 */
package com.ellebex.toro.account.presentation.ui.settings;

import com.ellebex.toro.account.presentation.client.AccountModule;
import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.gwt.user.client.Window;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;

import javax.annotation.Nonnull;

public final class SettingsHandler extends AbstractHistoryItemHandler {

	/**
	 * Shared single instance; the private constructor stops any other instance from being created.
	 */
	public static final SettingsHandler INSTANCE = new SettingsHandler();

	private SettingsHandler() {
		// do nothing
	}

	@Override
	public void createWidget( final ClientFactory clientFactory, final HistoryTokenState state, final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback ) {
		AccountModule.createAsync(new AccountModule.AccountModuleClientCallback() {
			@Override
			public void onSuccess( final AccountModule instance ) {
				Long id = state.getTokenIdAndParams().getLong( 0 );
				// A token without an id, such as one built from the default null parameter,
				// resolves to the current user's own settings.
				PersonId personId = id != null ? new PersonId( id.longValue() ) : LoginManagerImpl.getInstance().getPersonId();

				if ( personId != null ) {
					boolean newAccountSettingsEnabled = clientFactory.getHostPropertiesBean().isNewAccountSettingsEnabled();

					if ( newAccountSettingsEnabled ) {
						// The hash change starts navigation to the profile view, so this path
						// returns without calling either widget callback.
						Window.Location.assign( "#" + ReactProfileComponent.token( personId, HistoryToken.SETTINGS.getToken() ) );
						return;
					}

					callback.onWidgetCreated( instance.createSettingsWidget( personId, clientFactory, titleCallback ) );
				} else {
					callback.onCreationFailed( new NotLoggedInException() );
				}
			}
		});
	}

	@Override
	public Object[] getDefaultParams() {
		// One null default parameter, so a bare settings token reaches createWidget with no id and
		// falls back to the logged-in person.
		return new Object[] { null };
	}

	@Override
	public String getParamTypes() {
		return "L";
	}

	@Nonnull
	public static String token( @Nonnull final PersonId personId ) {
		// Uses the global client factory's history manager and puts the person id into the token.
		return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem( HistoryToken.SETTINGS, personId );
	}
	
	@Nonnull
	public static String token( @Nonnull final HistoryManager historyManager ) {
		// Builds the token without an id, so it opens the logged-in user's settings.
		return historyManager.createHistoryItem( HistoryToken.SETTINGS );
	}
}
