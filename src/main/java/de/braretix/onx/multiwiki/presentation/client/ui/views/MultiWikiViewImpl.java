/*
 * Composite view for a multi-wiki page, built from a UiBinder template whose fields supply the
 * slots a presenter fills: a view-as slot, a table-of-contents slot, a sections panel and a button
 * bar. User actions (adding a section, going fullscreen) and the widget's unload are forwarded to
 * the presenter given at construction. The presenter in turn drives the view through the
 * visibility setters. The browser search area is filled in the constructor after the template is
 * bound, because it works on a bound field.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.ellebex.toro.common.presentation.ui.ActionContainer;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.browsersearch.BrowserSearchWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiViewImpl extends Composite implements MultiWikiView {
	@UiTemplate("templates/MultiWikiViewImpl.ui.xml")
	interface MultiWikiViewImplUIBinder extends UiBinder<Widget, MultiWikiViewImpl> {
	}

	private static final MultiWikiViewImplUIBinder UI_BINDER = GWT.create(MultiWikiViewImplUIBinder.class);

	@UiField
	FlowPanel _browserSearchContainer;

	@UiField
	SimplePanel _viewAsContainer;

	@UiField
	SimplePanel _tocContainer;

	@UiField
	FlowPanel _sectionsContainer;

	@UiField
	Anchor _addSection;

	@UiField
	SimplePanel _buttonBarContainer;

	@UiField
	SimplePanel _progressIndicator;

	private final Presenter _presenter;

	public MultiWikiViewImpl(final Presenter presenter, final boolean browserSearchEnabled) {
		super();
		_presenter = presenter;
		// Must run before initBrowserSearch, since binding is what assigns
		// _browserSearchContainer.
		initWidget(UI_BINDER.createAndBindUi(this));

		initBrowserSearch(browserSearchEnabled);
	}

	@Override
	public AcceptsOneWidget getViewAsContainer() {
		return _viewAsContainer;
	}

	@Override
	public AcceptsOneWidget getTOCContainer() {
		return _tocContainer;
	}

	@Override
	public HasWidgets.ForIsWidget getSectionsContainer() {
		return _sectionsContainer;
	}

	@Override
	public AcceptsOneWidget getButtonBarContainer() {
		return _buttonBarContainer;
	}

	/**
	 * UiBinder attaches this to the template's anchor through the matching field name.
	 */
	@UiHandler("_addSection")
	void onAddSection(final ClickEvent e) {
		_presenter.onAddSection();
	}

	@Override
	public void setAddSectionVisible(final boolean visible) {
		_addSection.setVisible(visible);
	}

	@Override
	public void setProgressIndicatorVisibility(final boolean visible) {
		_progressIndicator.setVisible(visible);
	}

	private void initBrowserSearch(final boolean enabled) {
		// When disabled, the container is detached from the view, so what is added below does not
		// appear on the page.
		if (!enabled) {
			_browserSearchContainer.removeFromParent();
		}

		// Cleared first so the container holds only the search widget and the fullscreen action,
		// whatever the template placed there.
		_browserSearchContainer.clear();
		_browserSearchContainer.add(new BrowserSearchWidget());
		final ActionContainer actionContainer = new ActionContainer();
		final JCIconOnlyAnchor fullscreenAnchor = new JCIconOnlyAnchor(IconType.FULLSCREEN, new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				_presenter.onShowFullscreen();
			}
		});
		actionContainer.add(fullscreenAnchor);
		_browserSearchContainer.add(actionContainer);
	}

	@Override
	protected void onUnload() {
		// Lets the presenter react each time this view is removed from the page.
		super.onUnload();
		_presenter.onUnload();
	}
}
