/*
 * Creates the shared client-side views, helpers and dialogs that common pages request. It also
 * holds the one redirect service proxy. Most factory methods build a new instance on each call.
 * The redirect proxy is created and pointed at its service URL once, when the factory is
 * constructed, and every caller then receives that same instance.
 */
package de.braretix.onx.common.presentation.client.ui.impl;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.gwt.user.client.ui.MessageComposerPopupView;
import de.braretix.gwt.user.client.ui.MessageComposerPopupViewImpl;
import de.braretix.gwt.user.client.ui.MessageComposerViewImpl;
import de.braretix.gwt.user.client.ui.MessageComposerWidgetView;
import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.DialogBoxView;
import de.braretix.onx.common.presentation.client.ui.ErrorPageContentView;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.common.presentation.client.ui.PopupCloseHelper;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewImpl;
import de.braretix.onx.common.presentation.client.ui.form.ControlGroupView;
import de.braretix.onx.common.presentation.client.ui.form.impl.ControlGroupViewImpl;
import de.braretix.onx.common.presentation.shared.RedirectController;
import de.braretix.onx.common.presentation.shared.RedirectControllerAsync;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CommonClientFactoryImpl implements CommonClientFactory {

	/**
	 * One async proxy per factory, created with the field and shared through redirectController.
	 */
	private final RedirectControllerAsync _redirectController = GWT.create(RedirectController.class);

	public CommonClientFactoryImpl() {
		// Setting the remote URL in the constructor means the proxy is configured before
		// redirectController can return it.
		UrlUtil.setRemoteServiceUrl(_redirectController, "/redirect");
	}

	@Override
	public ControlGroupView createControlGroupView() {
		return new ControlGroupViewImpl();
	}

	@Override
	public PopupCloseHelper newPopupCloseHelper() {
		return new PopupCloseHelperImpl();
	}

	@Override
	public SmallHeaderView smallHeaderView() {
		final SmallHeaderViewImpl smallHeaderViewImpl = new SmallHeaderViewImpl();
		// Each call returns a new header that already carries the "fixed" style, so callers do not
		// add it themselves.
		smallHeaderViewImpl.addStyleName("fixed");
		return smallHeaderViewImpl;
	}

	@Override
	public ErrorPageContentView errorPageContentView() {
		return new ErrorPageContentViewImpl();
	}

	@Override
	public JustBasePage justBasePage() {
		return new JustBasePageImpl();
	}

	@Override
	public JustPageExpanded justPageExpanded() {
		return new JustPageExpanded();
	}

	@Override
	public MessageComposerWidgetView messageComposerView(final String sendTitle) {
		return new MessageComposerViewImpl(sendTitle);
	}
	
	@Override
	public MessageComposerPopupView messageComposerPopupView(final String title, final String sendTitle) {
		return new MessageComposerPopupViewImpl(title, sendTitle);
	}

	@Override
	public DialogBoxView dialogBox() {
		return new JCDialogBox();
	}

	@Override
	public RedirectControllerAsync redirectController() {
		// Returns the same proxy on every call instead of creating a new one.
		return _redirectController;
	}
}
