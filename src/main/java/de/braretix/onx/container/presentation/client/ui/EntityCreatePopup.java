/*
 * Builds a modal popup for creating an entity of one type and serves as the view of
 * EntityCreateBaseDataPresenter. The constructor resolves type-specific constants and messages,
 * titles the modal and adds a cancel link. It places a button group holding only the finish button
 * in the footer, with the buttons disabled until the presenter enables them. The continue dropdown
 * joins that group only through addSaveAndContinueButton. show wires a new popup to a presenter
 * whose completion navigates through browser history.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.google.common.collect.ImmutableMap;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCModalBox;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.presentation.client.presenter.EditEntityLinkCreator;
import de.braretix.onx.container.presentation.client.presenter.EntityCreateBaseDataPresenter;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implements the basic, common and overall form of a popup for creating inheriting entities
 *
 */
@ParametersAreNonnullByDefault
public class EntityCreatePopup implements EntityCreateOrEditSubmitButtonsHandler, EntityCreatePopupHandler, EntityEditView {

	private final EntityType _entityType;
	private final String _trackingContext;
	private final JCModalBox _modalBox;
	private final JCButton _finishButton;
	/**
	 * Lives in the modal footer: the finish button first, with the continue dropdown appended
	 * later if tabs are offered.
	 */
	private final ButtonGroup _submitButtons = new ButtonGroup();
	private final JucoDropdownButton _continueButton = new JucoDropdownButton();
	private final EntityConstants _entityConstants;
	private final ClientFactory _clientFactory;

	public EntityCreatePopup(final ClientFactory clientFactory, final EntityType entityType, final String trackingContext) {
		_entityType = entityType;
		_trackingContext = trackingContext;
		_clientFactory = clientFactory;
		_entityConstants = _clientFactory.entityFactory().entityConstants(_entityType);
		final EntityMessages entityMessages = _clientFactory.entityFactory().entityMessages(_entityType);
		final BasicConstants basicConstants = _clientFactory.localizedMessages().basicConstants();

		// The title is built from the entity type's enum name.
		final String title = entityMessages.createEntityOfType(_entityType.name());
		_modalBox = new JCModalBox(title);
		_modalBox.getContent().addStyleName("entity-create-popup");

		final String cancelLabel = _entityConstants.cancel();
		_modalBox.addCancelLink(cancelLabel);
		final String finishLabel = basicConstants.create();
		_finishButton = new JCButton(finishLabel);

		_continueButton.setDropup(true);
		_continueButton.add(new NavHeader(_entityConstants.finishAndContinueTo()));
		_submitButtons.add(_finishButton);
		// Both submit controls start disabled, including the continue dropdown that is not yet in
		// the group; the presenter enables them through setSubmitButtonsEnabled.
		setSubmitButtonsEnabled(false);
		_modalBox.getFooter().add(_submitButtons);
	}

	/**
	 * Creates the popup and presenter together. Finishing navigates away, and cancelling does
	 * nothing beyond the popup's own handling.
	 */
	public static void show(final ClientFactory clientFactory, final EntityType entityType,
			@Nullable final Date defaultDate, final String trackingContext) {
		new EntityCreateBaseDataPresenter(entityType, clientFactory, defaultDate, new EntityCreatePopup(clientFactory, entityType, trackingContext),
				(entityId, nextTab) -> {
					// With a next tab, navigation goes to that tab of the entity's edit page under
					// CoreApp.SOCIAL; with null, it goes to the entity overview.
					final String token = nextTab != null ?
							EntityEditHandler.token(clientFactory.historyManager(), entityId, CoreApp.SOCIAL, nextTab) :
							EntityOverviewHandler.token(entityId);
					History.newItem(token);
				}, s -> {}
		).show();
	}

	public void hide() {
		_modalBox.hide();
	}

	@Override
	public void setWaitIconVisibility(final boolean visible) {
		// The wait icon is mapped onto the modal's own progress indicator.
		_modalBox.showProgressIndicator(visible);
	}

	@Override
	public void setSubmitButtonsEnabled(final boolean enabled) {
		_finishButton.setEnabled(enabled);
		_continueButton.setEnabled(enabled);
	}

	@Override
	public void reCenter() {
		// Re-showing the modal is how the popup repositions itself after its content changes.
		_modalBox.show();
	}

	@Override
	public void addSaveAndContinueButton(
			final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs) {
		_submitButtons.add(_continueButton);
		// One link per tab in map order; each link runs the presenter's handler for that tab.
		visibleTabs.forEach((tab, clickHandler) -> _continueButton.add(
				EditEntityLinkCreator.createLink(tab, clickHandler, _entityConstants)));
	}

	public void addFinishButtonClickHandler(final ClickHandler handler) {
		_finishButton.addClickHandler(handler);
	}

	/**
	 * Each call adds a fresh SimplePanel to the modal content, so repeated calls stack panels. The
	 * caller fills the returned panel with a single widget.
	 */
	public AcceptsOneWidget getContentPanel() {
		final SimplePanel panel = new SimplePanel();
		_modalBox.getContent().add(panel);
		return panel;
	}

	public void addCloseHandler(final JCModalBox.CloseHandler closeHandler) {
		_modalBox.addCloseHandler(closeHandler);
	}
}
