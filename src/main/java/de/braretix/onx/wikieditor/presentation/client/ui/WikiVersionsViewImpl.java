/*
 * Builds the wiki versions screen from a UiBinder template and exposes its parts to a presenter: a
 * panel for the version list, a header panel, an HTML area for a diff or a version's text, a
 * legend and a feedback widget. Clicks on either compare button go to the presenter's compare().
 * The content box starts hidden and is shown only while setDiffContent has received non-empty
 * text.
 */
package de.braretix.onx.wikieditor.presentation.client.ui;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.UIObject;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.UserGeneratedHtml;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WikiVersionsViewImpl extends Composite implements WikiVersionsView {

	@UiTemplate("templates/WikiVersionsView.ui.xml")
	interface WikiPageVersionsWidgetUIBinder extends
			UiBinder<HTMLPanel, WikiVersionsViewImpl> {
	}

	private static final WikiPageVersionsWidgetUIBinder UI_BINDER = GWT.create(WikiPageVersionsWidgetUIBinder.class);

	private final Presenter _presenter;

	@UiField
	InfoBoxWidget _contentBox;

	@UiField
	JCButton _compareButton1;

	@UiField
	JCButton _compareButton2;

	@UiField
	Panel _versionsPanel;

	@UiField
	Panel _textLabelPanel;

	/**
	 * Provided rather than created by the binder, so it must be assigned before createAndBindUi
	 * runs.
	 */
	@UiField(provided = true)
	final UserGeneratedHtml _text;

	@UiField
	DivElement _legend;

	@UiField
	InlineFeedbackWidget _translateError;

	public WikiVersionsViewImpl(final EventManager eventManager, final Presenter presenter) {
		// Has to come first: the binder reads this provided field while building the template.
		this._text = new UserGeneratedHtml(eventManager);
		this.initWidget(UI_BINDER.createAndBindUi(this));
		this._presenter = presenter;
		// Hidden until setDiffContent receives text.
		_contentBox.setVisible(false);
	}

	@Override
	public void setVersionsPanel(final IsWidget panel) {
		// Adds rather than replaces, so each call appends another widget to the panel.
		_versionsPanel.add(panel);
	}

	@Override
	public void showLegend(final boolean show) {
		UIObject.setVisible(_legend, show);
	}

	@Override
	public void setDiffContent(final String diff) {
		this._text.setHTML(diff);
		// Runs after setHTML so the image styles are fixed on the newly inserted markup.
		UserGeneratedHtml.fixImageWidthHeightStyles(_text.getElement());
		// An empty string (as passed by the presenter when clearing) hides the whole box; any text
		// shows it.
		this._contentBox.setVisible(ClientStringUtil.hasText(diff));
	}

	@Override
	public void setHeader(String header) {
		// Null empties the header so the presenter can refill it through getHeader(); a non-null
		// value only sets the panel's title attribute and keeps its children.
		if (header == null) {
			_textLabelPanel.clear();
		} else {
			_textLabelPanel.setTitle(header);
		}
	}

	@Override
	public HasWidgets.ForIsWidget getHeader() {
		return _textLabelPanel;
	}

	@Override
	public InlineFeedbackWidget getFeedbackWidget() {
		return _translateError;
	}

	/**
	 * Both compare buttons trigger the same action.
	 */
	@UiHandler("_compareButton1")
	public void handleCompare1(final ClickEvent event) {
		_presenter.compare();
	}

	@UiHandler("_compareButton2")
	public void handleCompare2(final ClickEvent event) {
		_presenter.compare();
	}

}
