package de.braretix.onx.common.presentation.client.ui.impl;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import de.braretix.onx.common.presentation.client.ui.FullscreenView;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FullscreenViewImpl implements FullscreenView {

	/**
	 * The CSS class indicating that the fullscreen popup is visible.
	 */
	private static final String FULLSCREEN_POPUP_VISIBLE = "fullscreen-popup-visible";

	/**
	 * The container widget containing the scroll panel and icons.
	 */
	private final FlowPanel _fullscreenPanel;

	/**
	 * The {@link ScrollPanel} used containing the content for the fullscreen popup. The content is added to this scroll panel.
	 */
	private final ScrollPanel _scrollPanel;

	/**
	 * The close icon.
	 */
	private final JCIconOnlyAnchor _closeIcon;

	/**
	 * The presenter used delegating onClose events to.
	 */
	private final Presenter _presenter;

	/**
	 * Creates a new {@link FullscreenView}.
	 * 
	 * @param presenter the presenter used delegating onClose events to.
	 */
	public FullscreenViewImpl(final Presenter presenter) {
		// The close icon is added before the scroll panel, so it comes first in the DOM.
		_fullscreenPanel = new FlowPanel();
		_scrollPanel = new ScrollPanel();
		_presenter = presenter;

		_scrollPanel.addStyleName("just-fullscreen-popup-content");
		_fullscreenPanel.addStyleName("just-fullscreen-popup");

		_closeIcon = new JCIconOnlyAnchor(
			IconType.REMOVE,
			new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					_presenter.onClose();
				}
			});
		_closeIcon.setIconSize(IconSize.LARGE);
		_closeIcon.addStyleName("close-icon");
		_closeIcon.setTitle(I18nMediator.BASIC_CONSTANTS.close());

		_fullscreenPanel.add(_closeIcon);
		_fullscreenPanel.add(_scrollPanel);
	}

	@Override
	public void show() {
		// The body style flag is set together with attaching the panel and cleared in hide, which
		// also detaches it.
		RootPanel.get().add(_fullscreenPanel);
		RootPanel.get().setStyleName(FULLSCREEN_POPUP_VISIBLE, true);
	}

	@Override
	public void hide() {
		// hide is harmless when the view is not shown: removeFromParent on a detached widget does
		// nothing.
		RootPanel.get().setStyleName(FULLSCREEN_POPUP_VISIBLE, false);
		_fullscreenPanel.removeFromParent();
	}

	@Override
	public AcceptsOneWidget getContentContainer() {
		return _scrollPanel;
	}
}
