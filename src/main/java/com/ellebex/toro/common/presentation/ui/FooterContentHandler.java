/*
 * Singleton history handler for footer info pages: once the registration module has loaded
 * asynchronously, it reads the page type from the token's first string parameter, sets the
 * matching page title and passes the widget built by the module to the callback. Any creation
 * error is reported through the same callback.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.RegistrationModule;
import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;

public final class FooterContentHandler extends AbstractHistoryItemHandler {

	/**
	 * Sole instance; the private constructor stops other code from creating more.
	 */
	public static final FooterContentHandler INSTANCE = new FooterContentHandler();

	private FooterContentHandler() {
	}

	@Override
	public Object[] getDefaultParams() {
		return null;
	}

	@Override
	public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
			final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
		RegistrationModule.createAsync(new RegistrationModule.RegistrationModuleClientCallback() {

			@Override
			public void onSuccess(final RegistrationModule instance) {
				try {
					InfoPage.FooterType footerType = InfoPage.FooterType.fromUrlParam(state.getTokenIdAndParams()
							.stringParam(0));
					String pageTitle = handlePageTitle(footerType);
					callback.onWidgetCreated(instance.createFooterContent(footerType, pageTitle, clientFactory));
				} catch (IllegalArgumentException e) {
					callback.onCreationFailed(e);
				}
			}

			private String handlePageTitle(final InfoPage.FooterType footerType) {
				String pageTitle = null;
				switch (footerType) {
				case ABOUT:
					pageTitle = I18nMediator.FOOTERPAGES.uebertoro();
					break;
				case ARTICLES_OF_ASSOCIATION:
					pageTitle = I18nMediator.FOOTERPAGES.articlesOfAssociation();
					break;
				case DATA_PROTECTION:
					pageTitle = I18nMediator.FOOTERPAGES.datenschutz();
					break;
				case HELP:
					pageTitle = I18nMediator.FOOTERPAGES.hilfe();
					break;
				case IMPRINT:
					pageTitle = I18nMediator.FOOTERPAGES.impressum();
					break;
				case PRESS:
					pageTitle = I18nMediator.FOOTERPAGES.presse();
					break;
				case TERMS:
					pageTitle = I18nMediator.FOOTERPAGES.agb();
					break;
				}

				// A type with no case above leaves the title null, so the page title is not
				// changed and null is passed on to createFooterContent.
				if (pageTitle != null) {
					titleCallback.setPageTitle(pageTitle);
				}
				return pageTitle;
			}
		});

	}

	@Override
	public String getParamTypes() {
		return "S";
	}

}
