/*
 * Builds and drives an invite-or-recommend popup in which the user picks persons, contacts or
 * members of an entity, optionally writes a message and ticks content options, while a presenter
 * makes every decision. A nested builder collects settings, freezes itself and hands itself to the
 * private constructor, which keeps reading those settings afterwards. The UiBinder template
 * supplies most widgets, and the constructor fills the type list, wires handlers and builds the
 * content checkboxes. User actions are forwarded to the presenter, which calls back into
 * show/reset/visibility methods here to swap the suggest widget in one shared container.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.CheckBox;
import com.github.gwtbootstrap.client.ui.FormLabel;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextArea;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.TextAreaWithDescription;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.component.EditorComponentOrder;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.components.presentation.client.ui.HoverLink;
import de.braretix.onx.container.presentation.client.OnSuggestionSelectHandler;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.Map;

import javax.annotation.Nonnull;

public final class EntityInviteOrRecommendViewImpl extends PersonSelectPopup
                                                   implements EntityInviteOrRecommendView {

	/**
	 * Settings holder for the view; the view keeps this instance and reads its fields directly, so
	 * after build() freezes it those values can no longer change under a live view.
	 */
	private static final class MultiPersonSelectViewBuilderImpl implements EntityInviteOrRecommendView.Builder {

		private final EntityInviteOrRecommendView.Presenter _presenter;
		private final EntityConstants _entityConstants;
		private final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants _processConstants;

		private boolean _freezed = false;
		private ImmutableSet<Person> _initialSelectedPersons = ImmutableSet.of();
		private boolean _myContactSelectionEnabled = false;
		private ImmutableMap<EditorComponentOrder, String> _contentSelectorLabels = ImmutableMap.of();
		private boolean _showMultiWikiSelector;
		private String _processMyContactsButtonText = "";
		private String _processMyContactsListItemText = "";
		private boolean _showMessageSelector = false;
		private String _messageLabelText = "";
		/**
		 * Type whose list item is preselected by addSelection; when null or matching no added
		 * item, addSelection selects nothing.
		 */
		private PopupSuggestSelectionType _selectedType;

		public MultiPersonSelectViewBuilderImpl(@Nonnull final EntityInviteOrRecommendView.Presenter presenter,
				@Nonnull final EntityConstants entityConstants,
				@Nonnull final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants processConstants) {
			_presenter = presenter;
			_entityConstants = entityConstants;
			_processConstants = processConstants;
		}

		@Override
		public EntityInviteOrRecommendView build() {
			// Calling build() a second time fails here too, because _freezed is already true, so
			// each builder yields exactly one view.
			checkFreeze();
			_freezed = true;
			return new EntityInviteOrRecommendViewImpl(this);
		}

		/**
		 * Guard shared by build() and every setter: once built, any further call throws
		 * IllegalStateException.
		 */
		private void checkFreeze() {
			if (_freezed) {
				throw new IllegalStateException("this builder can not be modified anymore");
			}
		}

		@Override
		public MultiPersonSelectViewBuilderImpl setInitialSelectedPersons(final ImmutableSet<Person> initialSelectedPersons) {
			checkFreeze();
			_initialSelectedPersons = initialSelectedPersons;
			return this;
		}

		@Override
		public MultiPersonSelectViewBuilderImpl setMyContactSelectionEnabled(final boolean myContactSelectionEnabled,
				final String processMyContactsButtonText, final String processMyContactsListItemText) {
			checkFreeze();
			_myContactSelectionEnabled = myContactSelectionEnabled;
			_processMyContactsButtonText = processMyContactsButtonText;
			_processMyContactsListItemText = processMyContactsListItemText;
			return this;
		}

		@Override
		public MultiPersonSelectViewBuilderImpl setContentSelectorLabels(final ImmutableMap<EditorComponentOrder, String> contentSelectorLabels) {
			checkFreeze();
			_contentSelectorLabels = contentSelectorLabels;
			return this;
		}

		@Override
		public MultiPersonSelectViewBuilderImpl setShowMultiWikiSelector(final boolean showMultiWikiSelector) {
			checkFreeze();
			_showMultiWikiSelector = showMultiWikiSelector;
			return this;
		}

		@Override
		public Builder setShowMessageSelector(final boolean showMessageSelector, final String messageLabelText) {
			checkFreeze();
			_showMessageSelector = showMessageSelector;
			_messageLabelText = messageLabelText;
			return this;
		}

		@Override
		public Builder setSelectedType(final PopupSuggestSelectionType selectedType) {
			checkFreeze();
			_selectedType = selectedType;
			return this;
		}

	}

	@UiTemplate("templates/EntityInviteOrRecommendViewImpl.ui.xml")
	static interface PersonsMultiSelectionPopupUIBinder extends UiBinder<HTMLPanel, EntityInviteOrRecommendViewImpl> {
	}

	private static final PersonsMultiSelectionPopupUIBinder UI_BINDER = GWT.create(PersonsMultiSelectionPopupUIBinder.class);

	@UiField ListBox _typeSelection;
	@UiField
	PersonPopupPagingList _selectedPersonListWidget;
	@UiField
	FlowPanel _suggestBoxDiv;
	@UiField
	FlowPanel _description;
	@UiField
	FormLabel _listTitle;
	@UiField
	TextArea _message;
	@UiField
	HoverLink _hideShowMessageLink;
	@UiField
	FlowPanel _messageLabelPanel;
	@UiField
	FormLabel _messageLabel;
	@UiField
	HoverLink _hideShowAddContentLink;
	@UiField
	SimplePanel _contentSelectionPanel;
	@UiField
	FlowPanel _contentSelectorLabelPanel;

	@UiField
	JCButton _closeButton;
	@UiField
	JCButton _submitButton;
	/**
	 * Provided to the template instead of created by it, so the constructor must assign it before
	 * createAndBindUi runs.
	 */
	@UiField(provided = true)
	final EntityConstants _entityConstants;

	private final JCButton _addMyContactsButton = new JCButton();
	private JCButton _addEmailsButton;
	private final PersonSelectWidget _personSelectWidget;
	private EntitySelectWidget _entitySelectWidget;
	private final OnSuggestionSelectHandler _onSuggestionSelectHandler;
	private TextAreaWithDescription _emailsInputField;
	private final LoadingDialog _loadingDialog = new LoadingDialog();
	private final boolean _showMultiWikiSelector;
	private ImmutableList<CheckBox> _contentCheckBoxes;

	/**
	 * Shared with the builder, not copied; all configuration and the presenter are reached through
	 * it.
	 */
	private final MultiPersonSelectViewBuilderImpl _builder;

	private EntityInviteOrRecommendViewImpl(@Nonnull final MultiPersonSelectViewBuilderImpl builder) {

		super(builder._initialSelectedPersons, false, true);
		// Must precede createAndBindUi because the template takes this provided field from the
		// instance.
		_entityConstants = builder._entityConstants;
		_builder = builder;
		// Binding comes first; every @UiField used below is null until this call returns.
		setContent(UI_BINDER.createAndBindUi(this));
		setText(_builder._processConstants.getHeadlineText());

		_messageLabel.add(new Label(_builder._messageLabelText));
		_messageLabelPanel.setVisible(_builder._showMessageSelector);

		// Message box starts hidden; the presenter shows it later through toggleMessageVisibility.
		setMessageInputVisible(false);
		// Copied before initContentSelectorPanel runs below, since that method reads this field to
		// decide how the multi-wiki checkbox is built.
		_showMultiWikiSelector = _builder._showMultiWikiSelector;

		// List order is fixed: person, then contacts (only if enabled in the builder), then entity
		// members.
		addSelection(_builder._processConstants.getProcessPersonListItemText(), PopupSuggestSelectionType.PERSON);
		initMyContactsSelector();
		addSelection(_builder._processConstants.getProcessMembersOfEntityMenuItemText(), PopupSuggestSelectionType.ENTITY);

		// One handler is shared by the person and entity suggest widgets, so picking a suggestion
		// acts like the contacts button: the presenter's handleAddClick does the adding.
		_onSuggestionSelectHandler = event -> _builder._presenter.handleAddClick();
		// Reports each change of the type list to the presenter, which is expected to respond by
		// calling one of the show*Selector methods.
		_typeSelection.addChangeHandler(event -> {
			final PopupSuggestSelectionType currentSelectionType = getCurrentSelectionType();
			if (currentSelectionType != null) {
				_builder._presenter.handleSuggestSelectionChange(currentSelectionType);
			}
		});
		_personSelectWidget = new PersonSelectWidget();
		_personSelectWidget.addStyleName("largeTextBox");
		_personSelectWidget.addOnSuggestionSelectHandler(_onSuggestionSelectHandler);
		_submitButton.addClickHandler(event -> _builder._presenter.handleSubmit());

		_submitButton.setText(_builder._processConstants.getSubmitButtonText());

		_closeButton.addClickHandler(event -> hide());

		// With labels, the checkbox panel is built now but stays hidden until toggled; with none,
		// the panel, its toggle link and its label are all hidden.
		if (!CollectionUtil.isEmpty(_builder._contentSelectorLabels)) {

			_contentSelectionPanel.setVisible(false);
			_contentSelectionPanel.add(initContentSelectorPanel());
		}
		else {
			hideEditorComponentSelector();
		}
	}

	/**
	 * Item value is the constant's toString(), which getCurrentSelectionType later resolves back
	 * by name; the new item becomes selected when it matches the builder's preselected type.
	 */
	private void addSelection(@Nonnull final String text, @Nonnull final PopupSuggestSelectionType value) {
		_typeSelection.addItem(text, value.toString());
		if (_builder._selectedType == value) {
			_typeSelection.setSelectedIndex(_typeSelection.getItemCount() - 1);
		}
	}

	/**
	 * Called by UiBinder to create the _selectedPersonListWidget field, passing this view to the
	 * list.
	 */
	@Nonnull
	@UiFactory
	public PersonPopupPagingList createInvitationPopupPagingList() {
		return new PersonPopupPagingList(this);
	}

	@Override
	public void setMessageInputVisible(final boolean visible) {
		_message.setVisible(visible);
		_message.setFocus(visible);

	}

	@Override
	public void setMessageLinkText(final String text) {
		_hideShowMessageLink.setText(text);
	}

	@Override
	public void clearMessageText() {
		_message.setText("");
	}

	@UiHandler("_hideShowMessageLink")
	public void handleHideShowMessageLinkClick(@Nonnull final ClickEvent event) {
		_builder._presenter.toggleMessageVisibility();
	}

	@Override
	public void updatePersonPager() {
		_selectedPersonListWidget.getPager().update();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public String getMessageText() {
		return _message.getText();
	}

	/**
	 * Emptying the container first means only one selector widget is shown at a time.
	 */
	private void initSelector() {
		_suggestBoxDiv.clear();
	}

	@Override
	public void showPersonSelector() {
		initSelector();
		_suggestBoxDiv.add(_personSelectWidget);
	}

	@Override
	public void showEntitySelector(final EntitySelectWidget.EntityTypeAheadSelectValidator entityValidator, final EntityType typeForMessages) {
		initSelector();
		_entitySelectWidget = new EntitySelectWidget(HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes(), entityValidator);
		_entitySelectWidget.addStyleName("largeTextBox");
		_entitySelectWidget.addOnSuggestionSelectHandler(_onSuggestionSelectHandler);
		_suggestBoxDiv.add(_entitySelectWidget);
	}

	@Override
	public void showContactsSelector() {
		if (_builder._myContactSelectionEnabled) {
			initSelector();
			_suggestBoxDiv.add(_addMyContactsButton);
		}
	}

	/**
	 * Only when enabled does the button get its handler and text, and the CONTACT list item get
	 * added between the person and entity items.
	 */
	private void initMyContactsSelector() {
		if (_builder._myContactSelectionEnabled) {
			_addMyContactsButton.addClickHandler(event -> _builder._presenter.handleAddClick());

			_addMyContactsButton.setText(_builder._processMyContactsButtonText);
			addSelection(_builder._processMyContactsListItemText, PopupSuggestSelectionType.CONTACT);

		}
	}

	@Override
	public PersonSuggest getSelectedPerson() {
		return _personSelectWidget.getValue();
	}

	@Override
	public PersonPopupPagingList getPersonListWidget() {
		return _selectedPersonListWidget;
	}

	@Override
	public void displayLoadingDialog(final boolean show) {
		if (show) {
			_loadingDialog.show();
		}
		else {
			_loadingDialog.hide();
		}
	}

	@Override
	public void resetSelectorValues() {
		if (_entitySelectWidget != null) {
			_entitySelectWidget.setValue(null, false);
		}
		if (_personSelectWidget != null) {
			_personSelectWidget.setValue(null, false);
		}
		if (_emailsInputField != null) {
			_emailsInputField.setValue(null, false);
		}
	}

	@Override
	public String getSelectedEntityName() {
		return (_entitySelectWidget != null ? _entitySelectWidget.getText() : "");
	}

	@Override
	public void showCentered() {
		center();
	}

	@Override
	public EntityId getSelectedEntityId() {
		return (_entitySelectWidget != null ? _entitySelectWidget.getValue() : null);
	}

	@Override
	public void setAddContentLinkText(final String text) {
		_hideShowAddContentLink.setText(text);
	}

	@UiHandler("_hideShowAddContentLink")
	public void handleHideShowAddContentLinkClick(@Nonnull final ClickEvent event) {
		_builder._presenter.toggleContentSelectorVisibility();
	}

	@Override
	public void setAddContentSelectorVisible(final boolean visible) {
		_contentSelectionPanel.setVisible(visible);
	}

	@Override
	public void resetAllContentSelectors() {
		for (final CheckBox checkBox : _contentCheckBoxes) {
			checkBox.setValue(Boolean.FALSE);
		}
	}

	/**
	 * creates the content selector panel with one checkbox per component label set in the
	 * presenter builder
	 */
	@Nonnull
	private FlowPanel initContentSelectorPanel() {
		final FlowPanel resultPanel = new FlowPanel();

		final ImmutableList.Builder<CheckBox> checkBoxes = new ImmutableList.Builder<CheckBox>();
		// Checkboxes appear in the map's iteration order; each is named after its key, and each
		// value change sends that key and the new checked state to the presenter.
		for (final Map.Entry<EditorComponentOrder, String> entry : _builder._contentSelectorLabels.entrySet()) {
			final CheckBox checkBox = new CheckBox(entry.getValue());
			checkBox.setName(entry.getKey().toString());
			checkBox.addValueChangeHandler(event -> _builder._presenter.handleContentSelectionChange(entry.getKey(), checkBox.getValue()));

			final FlowPanel flowPanel = new FlowPanel();

			flowPanel.addStyleName("checkbox-inline-label");
			flowPanel.add(checkBox);

			// MULTI_WIKI gets extra handling: when allowed it shows a section hint next to the
			// box, otherwise the box is disabled and an info icon with a tooltip explains why.
			if (entry.getKey() == EditorComponentOrder.MULTI_WIKI) {
				if (_showMultiWikiSelector) {
					final InlineLabel sectionHintLabel = new InlineLabel(I18nMediator.MULTI_WIKI.firstSection());
					sectionHintLabel.addStyleName("multi-wiki-section-hint");
					flowPanel.add(sectionHintLabel);
				}
				else {
					checkBox.setEnabled(false);

					final JucoTooltip tooltip = new JucoTooltip(I18nMediator.MULTI_WIKI.cannotSelectMultiWikiSectionHint());

					tooltip.add(new Icon(IconType.INFO_SIGN));
					tooltip.addStyleDependentName("tooltip-icon");

					flowPanel.add(tooltip);
				}
			}

			checkBoxes.add(checkBox);
			resultPanel.add(flowPanel);
		}
		// Stored for resetAllContentSelectors; only set when this method runs.
		_contentCheckBoxes = checkBoxes.build();
		return resultPanel;
	}

	private void hideEditorComponentSelector() {
		_contentSelectionPanel.setVisible(false);
		_hideShowAddContentLink.setVisible(false);
		_contentSelectorLabelPanel.setVisible(false);
	}

	/**
	 * Entry point: callers configure the returned builder and call build() once to get the view.
	 */
	@Nonnull
	public static EntityInviteOrRecommendView.Builder builder(@Nonnull final EntityInviteOrRecommendView.Presenter presenter,
	        @Nonnull final EntityConstants entityConstants,
	        @Nonnull final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants processConstants) {
		return new MultiPersonSelectViewBuilderImpl(presenter, entityConstants, processConstants);
	}

	@Override
	public PopupSuggestSelectionType getCurrentSelectionType() {
		final String selectedValueString = _typeSelection.getValue(_typeSelection.getSelectedIndex());
		final Optional<PopupSuggestSelectionType> selectedValue = Enums.getIfPresent(PopupSuggestSelectionType.class, selectedValueString);
		return selectedValue.get();
	}
}
