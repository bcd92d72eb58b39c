/*
 * Builds the form for an entity's base data: name, appointment fields, participant limit, parent
 * and inheritance selection, rule panels and default tab. The UiBinder template creates the
 * widgets, and the constructor then wires listeners, registers validators and starts with the
 * additional options collapsed. Each visibility setter recomputes the sections that depend on it
 * and the "show additional options" toggle. validate runs the field and parent checks at once,
 * then a duplicate-name search that may end in a confirmation popup before the caller's callback
 * gets its result.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.validator.ValidatableTextBox;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.AntiSuggestHandler;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.IntegerTextBox;
import de.braretix.onx.common.presentation.client.ui.JCRadioButton;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.client.ui.TimePeriodBox;
import de.braretix.onx.common.presentation.client.ui.TimeZoneListBox;
import de.braretix.onx.common.presentation.client.ui.TimestampBox;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.ValidatorPanel;
import de.braretix.onx.common.presentation.client.ui.form.impl.Section;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.model.TimePeriod;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.searchnew.presentation.client.CommonSearchMediator;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.util.presentation.client.ClientDOMUtil;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * View behind EntityCreateBaseDataView; it renders values the presenter pushes in and reads them
 * back out, and keeps section visibility in sync with the rows shown.
 */
public class EntityCreateBaseDataViewImpl extends Composite implements EntityCreateBaseDataView {
	/**
	 * Applied as the name box's max length in initValidator.
	 */
	protected static final int MAX_NAME_LENGTH = 255;

	@UiTemplate("templates/EntityCreateBaseDataViewImpl.ui.xml")
	interface EntityCreateBaseDataViewUIBinder extends UiBinder<UIHtmlPanel, EntityCreateBaseDataViewImpl> {
	}

	private static final EntityCreateBaseDataViewUIBinder UI_BINDER = GWT.create(EntityCreateBaseDataViewUIBinder.class);
	@UiField
	ValidatableTextBox _name;
	@UiField
	JucoTooltip _baseDataTooltip;
	@UiField
	FlowPanel _modifyTitleRulePanel;

	@UiField
	DivElement _durationRow;
	@UiField
	TimePeriodBox _duration;

	@UiField
	DivElement _timeZoneRow;
	@UiField
	TimeZoneListBox _timeZone;

	@UiField
	DivElement _closingDateRow;
	@UiField
	TimestampBox _closingDate;

	@UiField
	DivElement _locationRow;
	@UiField
	ValidatableTextBox _location;

	@UiField
	ValidatableTextBox _tags;
	@UiField
	DivElement _tagsRow;

	@UiField
	EntityParentSelectWidget _entityParents;

	/**
	 * provided = true means the binder uses this instance instead of creating one, so it must be
	 * assigned before createAndBindUi runs.
	 */
	@UiField(provided = true)
	final EntityMemberInheritSelectWidget _inheritMember;

	@UiField
	Section _parentSelectionPanel;

	@UiField
	Section _inheritSelectionPanel;

	@UiField
	InlineFeedbackWidget _feedbackWidget;

	@UiField
	Section _visibilityRuleSection;
	@UiField
	FlowPanel _visibilityRulePanel;
	@UiField
	Section _entityEditRuleSection;
	@UiField
	FlowPanel _entityEditRulePanel;
	@UiField
	Section _joiningRuleSection;
	@UiField
	FlowPanel _joiningRulePanel;
	@UiField
	Section _sendJoinRequestRuleSection;
	@UiField
	FlowPanel _sendJoinRequestRulePanel;

	@UiField
	PlaceHolder _dynamicAttributesPlaceholder;

	@UiField
	IntegerTextBox _participantCount;
	@UiField
	DivElement _participantLimitRow;

	@UiField
	JCRadioButton _unlimitedParticipants;
	@UiField
	JCRadioButton _manualWaitlistParticipants;
	@UiField
	JCRadioButton _limitedParticipants;

	@UiField
	Section _appointmentSection;

	@UiField
	Section _additionalAppointmentSection;

	@UiField
	Section _tabSettingsSection;

	@UiField
	ListBox _defaultTabListBox;

	@UiField
	FocusPanel _showAdditionalOptionsPanel;
	@UiField
	FocusPanel _hideAdditionalOptionsPanel;
	@UiField
	FlowPanel _additionalOptionsPanel;

	/**
	 * Rows of the appointment section; handleAppointmentSectionVisibility shows the section if any
	 * one of them is visible.
	 */
	private final ImmutableSet<Element> _appointmentRows;
	/**
	 * Same role as _appointmentRows, but for the additional appointment section.
	 */
	private final ImmutableSet<Element> _additionalAppointmentRows;
	/**
	 * Holds every registered field validator, so clearError and validate act on all of them in one
	 * call.
	 */
	private final ValidatorPanel.ValidatorPanelUtils _validatorPanelUtils = new ValidatorPanel.ValidatorPanelUtils();

	private final EntityMessages _entityMessages;
	private final EntityConstants _entityConstants;

	/**
	 * Set in initValidator and handed to the duplicate-name handler, so initValidator must run
	 * before that handler is built.
	 */
	private ValidatorPanel _nameFieldValidatorPanel;
	/**
	 * Non-null only while "limited participants" was selected at the last validate;
	 * prepareParticipantCountValidation adds and removes it.
	 */
	private ValidatorPanel _participantCountFieldValidatorPanel;

	private final EntityType _type;
	private final ChangeHandlerImplementation _antiSuggestHandler;
	private final ClientFactory _clientFactory;
	private final EntityCreatePopupHandler _entityCreatePopupHandler;
	/**
	 * Read in onAttach; focusName only sets it, so it affects the next attach.
	 */
	private boolean _focusNameInputElementOnAttach = false;
	/**
	 * DOM rows and widgets that belong to the collapsible options;
	 * updateAdditionalOptionsPanelVisibility checks both lists to decide whether the toggle is
	 * shown.
	 */
	private final List<com.google.gwt.dom.client.Element> _additionalOptionsElements;
	private final List<HasVisibility> _additionalOptionsHasVisibilities;

	/**
	 * Order matters: the i18n objects and _inheritMember must exist before binding, the binder
	 * before any listener, and initValidator before the duplicate-name handler.
	 */
	public EntityCreateBaseDataViewImpl(@Nonnull final EntityType type, @Nonnull final ClientFactory clientFactory, @Nonnull final EntityCreatePopupHandler entityCreatePopupHandler) {

		_type = type;
		_clientFactory = clientFactory;
		_entityCreatePopupHandler = entityCreatePopupHandler;

		// Loaded before initWidget because the @UiFactory methods return these during binding.
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(_type);
		_entityMessages = I18nMediator.getEntityMessagesByEntityType(_type);
		_inheritMember = new EntityMemberInheritSelectWidget(_entityConstants);

		initWidget(UI_BINDER.createAndBindUi(this));

		final String baseDataTooltipText = _entityConstants.basedataTooltip();

		// With no tooltip text for this entity type, the tooltip widget is hidden rather than
		// shown empty.
		if (ClientStringUtil.hasText(baseDataTooltipText)) {
			_baseDataTooltip.setTooltipText(baseDataTooltipText);
		}
		else {
			_baseDataTooltip.asWidget().setVisible(false);
		}

		// Called when the chosen parents change; it narrows them to parents that allow inheritance
		// and passes them to the inheritance widget.
		_entityParents.setParentChangeCallback(new EntityParentSelectWidget.EntityParentChangeCallback() {
			@Override
			public void reloadView(final EntityType childType, final Collection<EntityParent> parents,
					final boolean set) {

				// only show inheritance options if there is a parent which support this

				final ImmutableList<EntityParent> filtered = FluentIterable.from(parents)
						.filter(new NullIsFalsePredicate<EntityParent>() {
							// Looked up once per predicate instance, not once per parent.
							final ClientEntityConfig _entityConfig = HostPropertiesMediator
									.getClientEntityConfig(_type);

							@Override
							protected boolean applySafe(final EntityParent input) {
								// A parent type with no ParentEntityConfig is dropped; one is kept
								// when either admin or member inheritance is enabled.
								final ParentEntityConfig config = _entityConfig.getParentEntityConfig(
										input.getParentEntity().getType());
								return config != null
										&& (config.isInheritsAdminEnabled() || config.isInheritsMemberEnabled());
							}
						}).toList();

				// The inheritance section is hidden when no parent qualifies, which can change
				// whether the additional options toggle is needed.
				_inheritSelectionPanel.setVisible(!filtered.isEmpty());

				updateAdditionalOptionsPanelVisibility();

				_inheritMember.reloadView(childType, filtered, set);
			}
		});

		// if we have a date but no time, we fill the time with the end of that day
		_closingDate.getDateBox().addValueChangeHandler(new ValueChangeHandler<Date>() {

			@Override
			public void onValueChange(final ValueChangeEvent<Date> event) {
				// Example: the user picks a day while the time box is empty; the value becomes
				// 23:59:59 of that day and is written back with events fired.
				final Date value = event.getValue();
				if (value != null && !ClientStringUtil.hasText(_closingDate.getTimeBox().getValue())) {
					value.setHours(23);
					value.setMinutes(59);
					value.setSeconds(59);
					_closingDate.setValue(value, true);
				}
			}
		});

		// Must precede the handler below, which takes _nameFieldValidatorPanel.
		initValidator();

		_antiSuggestHandler = new ChangeHandlerImplementation(_type, _name, _nameFieldValidatorPanel);
		// Registration makes the handler react to the name box; whether it searches is later
		// switched by setCheckEntityDuplicateName.
		_antiSuggestHandler.register();

		final ValueChangeHandler<Boolean> disableParticipantCountHandler = new ValueChangeHandler<Boolean>() {
			
			@Override
			public void onValueChange(final ValueChangeEvent<Boolean> event) {
				// Shared by the unlimited and manual-waitlist buttons: the count box is enabled
				// only when such a button reports false, and disabled when it becomes selected.
				_participantCount.setEnabled(Boolean.FALSE.equals(event.getValue()));
			}
		};
		
		_unlimitedParticipants.addValueChangeHandler(disableParticipantCountHandler);
		_manualWaitlistParticipants.addValueChangeHandler(disableParticipantCountHandler);
		
		_limitedParticipants.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(final ValueChangeEvent<Boolean> event) {
				// The count box is editable only while "limited" is selected.
				_participantCount.setEnabled(Boolean.TRUE.equals(event.getValue()));
			}
		});

		// set up the set of rows that make up the "Appointment" section
		_appointmentRows = ImmutableSet.of(_durationRow, _timeZoneRow, _locationRow);
		// Closing date and participant limit form the additional appointment section, which also
		// counts as an additional option.
		_additionalAppointmentRows = ImmutableSet.of(_closingDateRow, _participantLimitRow);

		// Two click targets: one expands the options, the other collapses them.
		_showAdditionalOptionsPanel.addClickHandler(e -> setAdditionalOptionsVisible(true));
		_hideAdditionalOptionsPanel.addClickHandler(e -> setAdditionalOptionsVisible(false));

		_additionalOptionsElements = ImmutableList.<Element>of(_tagsRow);
		// Sections hidden together with the additional options;
		// updateAdditionalOptionsPanelVisibility reads them to decide whether the show toggle is
		// needed.
		_additionalOptionsHasVisibilities = ImmutableList.<HasVisibility>of(_additionalAppointmentSection,
				_parentSelectionPanel, _inheritSelectionPanel, _tabSettingsSection, _modifyTitleRulePanel,
				_visibilityRuleSection, _joiningRuleSection, _sendJoinRequestRuleSection);

		// The form starts collapsed, which also recenters the popup.
		setAdditionalOptionsVisible(false);
	}

	/**
	 * Expands or collapses the additional options and shows the "show" target only while
	 * collapsed.
	 */
	private void setAdditionalOptionsVisible(final boolean visible) {
		_additionalOptionsPanel.setVisible(visible);
		_showAdditionalOptionsPanel.setVisible(!visible);
		// Collapsing shrinks the form, so the popup handler recenters it; expanding does not.
		if (!visible) {
			// reposition popup if needed:
			_entityCreatePopupHandler.reCenter();
		}
	}

	/**
	 * Static, so it gets the type and the name's validator panel passed in rather than reading the
	 * outer instance.
	 */
	private final static class ChangeHandlerImplementation extends AntiSuggestHandler {
		private final EntityType _type;
		private final ValidatorPanel _nameFieldValidatorPanel;

		ChangeHandlerImplementation(final EntityType type, final ValidatableTextBox name,
				final ValidatorPanel nameFieldValidatorPanel) {
			super(name);
			_type = type;
			_nameFieldValidatorPanel = nameFieldValidatorPanel;
		}

		@Override
		protected void removeFoundWarning() {
			// Clears whatever message the name's validator panel holds when no duplicate is found.
			_nameFieldValidatorPanel.clearError();
		}

		@Override
		protected void showFoundWarning(final String name) {
			// Shown as a warning, not an error, so the name can still be confirmed in validate.
			_nameFieldValidatorPanel.setErrorMessage(InlineFeedbackWidget.InlineType.WARNING,
					I18nMediator.getEntityMessagesByEntityType(_type).entityNameAlreadyUsed(_type, name));
		}

		@Override
		protected void search(final String normalized, final AsyncCallback<Iterable<String>> asyncCallback) {
			// Searches suggestions of this entity type only, starting at offset 0 and returning at
			// most 10, for the normalized name.
			CommonSearchMediator.getInstance().suggestEntities(
					normalized,
					ImmutableSet.of(_type),
					0,
					10,
					new AsyncCallback<SearchResult<EntitySuggest>>() {

						@Override
						public void onFailure(final Throwable caught) {
							// Search failures go straight to the base handler's callback.
							asyncCallback.onFailure(caught);
						}

						@Override
						public void onSuccess(final SearchResult<EntitySuggest> result) {
							// Null entries are dropped before each suggestion is mapped to its
							// name with SuggestModel.NAME, so the base handler only compares
							// names.
							final Iterable<EntitySuggest> filtered = Iterables.filter(result.getResults(),
									new Predicate<EntitySuggest>() {

										@Override
										public boolean apply(final EntitySuggest input) {
											return input != null;
										}
									});
							asyncCallback.onSuccess(Iterables.transform(filtered, SuggestModel.NAME));
						}
					});
		}

	}

	/**
	 * Wraps a section handed out to outside code so that toggling it also updates the additional
	 * options toggle.
	 */
	private class HasVisibilityWrapper implements HasVisibility {
		private final Widget _wrappedWidget;

		public HasVisibilityWrapper(final Widget wrappedWidget) {
			_wrappedWidget = wrappedWidget;
		}

		@Override
		public boolean isVisible() {
			return _wrappedWidget.isVisible();
		}

		@Override
		public void setVisible(final boolean visible) {
			_wrappedWidget.setVisible(visible);
			// Recomputed after each change, because this section may have been the only visible
			// option or the first one.
			updateAdditionalOptionsPanelVisibility();
		}

	}

	@Override
	public void clearValidationErrors() {
		// Clears the field validators and the parent widget's errors, the two sources validate
		// checks.
		_validatorPanelUtils.clearError();
		_entityParents.clearErrors();
	}

	@Override
	public ImmutableSet<EntityType> initEntityParentAllowedTypes(final EntityId entityId, final EntityType childType,
			final Predicate<EntityType> permissionProvider) {
		// The parent widget decides from the allowed types whether it is worth showing; its
		// section follows that decision.
		final ImmutableSet<EntityType> allowedParentTypes = _entityParents.initAllowedEntityTypes(entityId, childType,
				permissionProvider);
		setParentSelectionVisibility(_entityParents.isShowWidget());
		return allowedParentTypes;
	}

	@Override
	public void setEntityParents(final List<EntityParent> parents, final ImmutableSet<Action> allowedActions) {
		// Re-evaluates whether the parent section is shown after the parents and allowed actions
		// are loaded.
		_entityParents.initView(parents, allowedActions);
		setParentSelectionVisibility(_entityParents.isShowWidget());
	}

	@Override
	public void setDurationVisibility(final boolean visible) {
		// Toggles only the DOM row; the appointment sections and the options toggle are recomputed
		// afterwards.
		UIObject.setVisible(_durationRow, visible);
		handleAppointmentSectionVisibility();
	}

	@Override
	public void setTimeZoneVisibility(final boolean visible) {
		UIObject.setVisible(_timeZoneRow, visible);
		handleAppointmentSectionVisibility();
	}

	@Override
	public void setClosingDateVisibility(final boolean visible) {
		UIObject.setVisible(_closingDateRow, visible);
		handleAppointmentSectionVisibility();
	}

	@Override
	public void setParentSelectionVisibility(final boolean visible) {
		// Also used by the parent setup methods above, passing the widget's own isShowWidget
		// result.
		_parentSelectionPanel.setVisible(visible);
		updateAdditionalOptionsPanelVisibility();
	}

	@Override
	public void setLocationVisibility(final boolean visible) {
		UIObject.setVisible(_locationRow, visible);
		handleAppointmentSectionVisibility();
	}

	@UiFactory
	EntityConstants getEntityConstants() {
		return _entityConstants;
	}

	@UiFactory
	EntityMessages getEntityMessages() {
		return _entityMessages;
	}

	@UiFactory
	EntityParentSelectWidget getEntityParentSelectWidget() {
		// Built here because the widget needs the client factory and constants, which the binder
		// cannot supply.
		return new EntityParentSelectWidget(_clientFactory, _entityConstants);
	}

	@Override
	public void setNameEnabled(final boolean enabled) {
		_name.setEnabled(enabled);
	}

	@Override
	public void setName(final String name) {
		_name.setText(name);

		// a name set from outside is not reported as duplicate
		_antiSuggestHandler.addToWhiteList(name);
	}

	@Override
	public void setDuration(final TimePeriod duration) {
		_duration.setValue(duration);
	}

	@Override
	public void setTags(final String tags) {
		_tags.setText(tags);
	}

	@Override
	public void setClosingDate(final Date closingDate) {
		_closingDate.setValue(closingDate);
	}

	@Override
	public void setTimeZone(final TimeZone timeZone) {
		_timeZone.setValue(timeZone);
	}

	@Override
	public void setLocation(final String location) {
		_location.setText(location);
	}

	private void initValidator() {

		// The configuration for this entity type decides which appointment fields are mandatory.
		ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(_type);

		_name.setMandatory(true);
		_name.setMaxLength(MAX_NAME_LENGTH);
		// The returned panel is kept for the duplicate-name warning; the other fields' panels are
		// not kept.
		_nameFieldValidatorPanel = _validatorPanelUtils.addWrappedValidatable(_name);

		_validatorPanelUtils.addWrappedValidatable(_duration);
		// Example: option OFF leaves duration optional; any other option makes it mandatory.
		_duration.setMandatory(entityConfig.getDurationTimeOption() != EntityDurationTimeOption.OFF);

		_validatorPanelUtils.addWrappedValidatable(_timeZone);
		// Time zone is mandatory only for WITH_TIME_ZONE, so a duration without a time zone option
		// leaves it optional.
		_timeZone.setMandatory(entityConfig.getDurationTimeOption() == EntityDurationTimeOption.WITH_TIME_ZONE);

		_validatorPanelUtils.addWrappedValidatable(_closingDate);

		_validatorPanelUtils.addWrappedValidatable(_location);

		_validatorPanelUtils.addWrappedValidatable(_tags);

	}

	@Override
	public void validate(final AsyncCallback<Boolean> callback) {
		// Errors from an earlier attempt are removed first, so only the current problems remain on
		// screen.
		clearValidationErrors();

		boolean hasError = false;

		// Registers or removes the count validator before validating, so the count is checked only
		// when "limited" is selected.
		prepareParticipantCountValidation();

		// Each check is caught separately, so field and parent errors are both shown in one pass.
		try {
			_validatorPanelUtils.validate();
		}
		catch (final ValidationException e) {
			hasError = true;
		}

		try {
			_entityParents.validate();
		}
		catch (final ValidationException e) {
			hasError = true;
		}

		// The callback's Boolean means "has error": true here stops the save without running the
		// name search.
		if (hasError) {
			callback.onSuccess(Boolean.TRUE);
			return;
		}
		final String name = _name.getText();
		// The asynchronous duplicate check runs only after the synchronous checks have passed.
		_antiSuggestHandler.check(name, new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(final Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(final Boolean result) {
				if (Boolean.TRUE.equals(result)) {
					// the name check passed, so there is no error
					callback.onSuccess(Boolean.FALSE);
					return;
				}
				// On a duplicate the user decides: the first click handler reports false (no
				// error) and the second reports true.
				ConfirmPopup.makeConfirmPopup(_entityMessages.entityNameAlreadyUsedQuestion(_type, name),
						new ClickHandler() {

					@Override
					public void onClick(final ClickEvent event) {
						callback.onSuccess(Boolean.FALSE);
					}
				}, new ClickHandler() {

					@Override
					public void onClick(final ClickEvent event) {
						callback.onSuccess(Boolean.TRUE);
					}
				}, ConfirmPopup.ButtonType.OK_CANCEL).center();
			}
		});
	}

	private void prepareParticipantCountValidation() {
		// Registers the count validator once; repeated validate calls while "limited" stays
		// selected reuse the existing panel.
		if (Boolean.TRUE.equals(_limitedParticipants.getValue())) {
			if (_participantCountFieldValidatorPanel == null) {
				_participantCountFieldValidatorPanel = _validatorPanelUtils.addWrappedValidatable(_participantCount);
			}
		}
		else {
			// Unregisters and forgets the panel so a disabled count box is not validated.
			_validatorPanelUtils.removeWrappedValidatableById(_participantCountFieldValidatorPanel);
			_participantCountFieldValidatorPanel = null;
		}
	}

	@Override
	public void displayErrorOnSelectedParentEntityIds(final Set<EntityId> ids, final String errorMessage) {
		_entityParents.displayErrorOnSelectedEntityTeasers(ids, errorMessage);
	}

	@Override
	public String getName() {
		return _name.getValue();
	}

	@Override
	public String getTags() {
		return _tags.getValue();
	}

	@Override
	public TimePeriod getDuration() {
		return _duration.getValue();
	}

	@Override
	public Date getClosingDate() {
		return _closingDate.getValue();
	}

	@Override
	public TimeZone getTimeZone() {
		return _timeZone.getValue();
	}

	@Override
	public String getLocation() {
		return _location.getValue();
	}

	@Override
	public List<DBEntityLink> getSelectedParentsAsLinks() {
		return _entityParents.getSelectedParentsAsLinks();
	}

	@Override
	public void showFeedbackMessageAndHideAfterDelay(final InlineFeedbackWidget.InlineType type, final String messages) {
		// The arguments go in swapped order: the message first, then the type.
		_feedbackWidget.showAndHideAfterDelay(messages, type);
	}

	@Override
	public void setTagsVisibility(final boolean visible) {
		// The tags row is an additional option, so the toggle is recomputed.
		UIObject.setVisible(_tagsRow, visible);
		updateAdditionalOptionsPanelVisibility();
	}

	@Override
	public PlaceHolder getDynamicAttributesPlaceholder() {
		return _dynamicAttributesPlaceholder;
	}

	@Override
	public void setDynamicAttributesVisible(final boolean visible) {
	}

	@Override
	public void setCheckEntityDuplicateName(final boolean checkEntityDuplicateName) {
		// Switches the duplicate-name search on or off without unregistering the handler.
		_antiSuggestHandler.setActive(checkEntityDuplicateName);
	}

	@Override
	public void setHasParticipantCapacity(final boolean hasParticipantCapacity) {
		UIObject.setVisible(_participantLimitRow, hasParticipantCapacity);
		// The participant row lives in the additional appointment section, so both sections are
		// recomputed.
		handleAppointmentSectionVisibility();
	}

	@Override
	public void setParticipantLimit(final int participantCount) {
		// The sign encodes the mode: -1 gives unlimited, 0 manual waitlist, and 25 selects
		// "limited" with the box enabled and showing 25.
		if (participantCount < 0) {
			_unlimitedParticipants.setValue(Boolean.TRUE);
			_participantCount.setEnabled(false);
		}
		else if (participantCount == 0) {
			_manualWaitlistParticipants.setValue(Boolean.TRUE);
			_participantCount.setEnabled(false);
		}
		else {
			_limitedParticipants.setValue(Boolean.TRUE);
			// enable here as it might have been disabled before
			_participantCount.setEnabled(true);
			_participantCount.setIntValue(participantCount);
		}
	}

	@Override
	public Integer getParticipantLimit() {
		// Returns the box's value whichever radio button is selected; callers read
		// isHasParticipantLimit to tell whether it applies.
		return _participantCount.getIntegerValue();
	}

	@Override
	public boolean isHasParticipantLimit() {
		return _limitedParticipants.getValue();
	}

	@Override
	public boolean isHasManualWaitinglist() {
		return _manualWaitlistParticipants.getValue();
	}

	@Override
	public void setParticipantCountRange(final int min, final int max) {
		// Range used by the count box's own validation.
		_participantCount.setMinValue(min);
		_participantCount.setMaxValue(max);
	}

	private void handleAppointmentSectionVisibility() {
		// Each section is shown if any of its rows is visible; for example, hiding duration, time
		// zone and location hides the appointment section.
		_appointmentSection.setVisible(FluentIterable.from(_appointmentRows).anyMatch(ClientDOMUtil.IS_VISIBLE));
		_additionalAppointmentSection.setVisible(
				FluentIterable.from(_additionalAppointmentRows).anyMatch(ClientDOMUtil.IS_VISIBLE));
		updateAdditionalOptionsPanelVisibility();
	}

	@Override
	public HasWidgets.ForIsWidget getJoiningRuleView() {
		return _joiningRulePanel;
	}

	@Override
	public HasWidgets.ForIsWidget getVisibilityRuleView() {
		return _visibilityRulePanel;
	}

	@Override
	public HasWidgets.ForIsWidget getEditEntityRuleView() {
		return _entityEditRulePanel;
	}

	@Override
	public HasVisibility getEditEntityRuleSection() {
		return _entityEditRuleSection;
	}

	@Override
	public HasWidgets.ForIsWidget getSendJoinRequestRuleView() {
		return _sendJoinRequestRulePanel;
	}

	@Override
	public HasVisibility getJoiningRuleSection() {
		// A new wrapper each call; it has no state of its own, so several wrappers for one section
		// behave the same.
		return new HasVisibilityWrapper(_joiningRuleSection);
	}

	@Override
	public HasVisibility getVisibilityRuleSection() {
		return new HasVisibilityWrapper(_visibilityRuleSection);
	}

	@Override
	public HasVisibility getSendJoinRequestRuleSection() {
		return new HasVisibilityWrapper(_sendJoinRequestRuleSection);
	}

	@Override
	public void setAvailableEntityTabs(final ImmutableList<EntityTab> tabs,
			final Function<EntityTab, String> toTranslatedNameFunction) {

		// Cleared first so repeated calls replace the list; each item shows the translated name
		// and stores the tab name as its value.
		_defaultTabListBox.clear();

		for (final EntityTab tab : tabs) {
			_defaultTabListBox.addItem(toTranslatedNameFunction.apply(tab), tab.getName());
		}
	}

	@Override
	public void setSelectedEntityTab(final EntityTab selectedTab) {
		// Selection matches on tab name, the value stored in setAvailableEntityTabs.
		_defaultTabListBox.setSelectedValue(selectedTab.getName());
	}

	@Override
	public EntityTab getSelectedEntityTab() {
		final String selectedValue = _defaultTabListBox.getSelectedValue();

		// The stored name is turned back into a tab; with nothing selected, null is returned.
		return selectedValue == null ? null : EntityTabUtils.fromName(selectedValue);

	}

	@Override
	public void showTabSettingsSection() {
		// Only ever shown here; the tab section counts as an additional option.
		_tabSettingsSection.setVisible(true);
		updateAdditionalOptionsPanelVisibility();
	}

	@Override
	public HasWidgets.ForIsWidget getModifyTitleRuleView() {
		return _modifyTitleRulePanel;
	}

	@Override
	public HasVisibility getModifyTitleRuleSection() {
		return new HasVisibilityWrapper(_modifyTitleRulePanel);
	}

	@Override
	protected void onAttach() {
		super.onAttach();
		// the focus is set here, as it could not be set while building the widget before it is attached
		_name.setFocus(_focusNameInputElementOnAttach);
	}

	@Override
	public void focusName() {
		// Only takes effect when onAttach runs next.
		_focusNameInputElementOnAttach = true;
	}

	private void updateAdditionalOptionsPanelVisibility() {
		// True if any tracked DOM row or section is visible; with none, the toggle is hidden since
		// there is nothing to expand.
		final boolean addtionalOptionsVisible = _additionalOptionsElements.stream().anyMatch(e -> UIObject.isVisible(e))
				|| _additionalOptionsHasVisibilities.stream().anyMatch(e -> e.isVisible());

		_showAdditionalOptionsPanel.setVisible(addtionalOptionsVisible);
	}

}
