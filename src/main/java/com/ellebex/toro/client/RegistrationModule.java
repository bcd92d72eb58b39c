/*
 * Hands out a single lazily created RegistrationModule through a callback and builds InfoPage
 * footer content for callers. createAsync creates the instance on first use and passes it to the
 * caller's onSuccess. RegistrationModuleClientCallback gives callers a default failure handler
 * that shows a localized pop-up and logs the cause.
 */
package com.ellebex.toro.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.InfoPage;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;

import de.braretix.onx.common.presentation.client.ClientFactory;

public final class RegistrationModule {
	/**
	 * Shared by every createAsync caller once created; never reset.
	 */
	private static RegistrationModule _instance;


	private RegistrationModule() {
		// nothing
	}

	/**
	 * Builds a new InfoPage on every call; nothing is cached on the module.
	 */
	public InfoPage createFooterContent(final InfoPage.FooterType footerType, final String title,
		final ClientFactory clientFactory) throws IllegalStateException {
		return new InfoPage(footerType, title, clientFactory);
	}

	/**
	 * Registration client callback.
	 */
	public abstract static class RegistrationModuleClientCallback {
		/**
		 * Called after registration controller was created.
		 *
		 * @param registrationModule
		 *            module
		 */
		public abstract void onSuccess(RegistrationModule registrationModule);

		/**
		 * Error callback.
		 *
		 * @param throwable
		 *            exception
		 */
		public void onUnavailable(final Throwable throwable) {
			// Shows the localized run-async failure message and then logs the message, so
			// throwable must not be null.
			WidgetUtil.showPopUp(1, I18nMediator.EXCEPTION.runAsyncOnUnavailable());
			LoggingUtil.debug(this, throwable.getMessage());
		}
	}

	/**
	 * 
	 * @param client
	 *            Callback
	 */
	public static void createAsync(final RegistrationModuleClientCallback client) {

		// No asynchronous step happens here: the instance is created on the first call and
		// onSuccess runs synchronously, so the callback has finished before createAsync returns.
		if (_instance == null) {
			_instance = new RegistrationModule();
		}

		client.onSuccess(_instance);
	}
}
