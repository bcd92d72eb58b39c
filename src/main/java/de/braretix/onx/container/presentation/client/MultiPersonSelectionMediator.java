package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteServiceAsync;

/**
 * Serves as central, static place to retrieve {@link MultiPersonSelectionRemoteServiceAsync}.
 */
public final class MultiPersonSelectionMediator {

	/**
	 * Created and given its endpoint URL once, during class initialisation. Every caller shares
	 * the same configured proxy.
	 */
	private static final MultiPersonSelectionRemoteServiceAsync INSTANCE = GWT
			.create(MultiPersonSelectionRemoteService.class);

	static {
		// Must run before any call, so that requests go to the /multipersonselection endpoint
		// rather than the default service URL.
		UrlUtil.setRemoteServiceUrl(INSTANCE, "/multipersonselection");
	}

	/**
	 * @return The instance of the service bean.
	 */
	public static MultiPersonSelectionRemoteServiceAsync getInstance() {
		return INSTANCE;
	}

	private MultiPersonSelectionMediator() {
		// prevent instanciation
	}
}
