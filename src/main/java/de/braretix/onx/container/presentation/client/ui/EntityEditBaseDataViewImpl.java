/*
 * Builds the GWT form for creating or editing one entity of a fixed EntityType. The form covers
 * the name, the appointment fields (duration, time zone, closing date, participant limit and
 * location), tags, parent selection, member inheritance, several rule panels and the default tab.
 * The constructor order matters: the inherit widget must exist before binding, and the validators
 * must exist before the duplicate-name handler is built. A presenter fills the form through the
 * setters, toggles rows through the visibility setters and reads the fields back through the
 * getters. validate() runs the field and parent validators first, then an asynchronous
 * duplicate-name check that may ask the user to confirm. Each appointment-row visibility change
 * recomputes whether the appointment section is shown.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.validator.ValidatableTextBox;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.ListBox;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.AntiSuggestHandler;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.IntegerTextBox;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCRadioButton;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.client.ui.TimePeriodBox;
import de.braretix.onx.common.presentation.client.ui.TimeZoneListBox;
import de.braretix.onx.common.presentation.client.ui.TimestampBox;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.ValidatorPanel;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.presentation.client.ui.form.impl.Section;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.model.TimePeriod;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.presentation.client.presenter.EditEntityLinkCreator;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class EntityEditBaseDataViewImpl extends Composite implements EntityEditBaseDataView
{
	/**
	 * Upper bound for the name box, applied in initValidator together with the mandatory flag.
	 */
	protected static final int MAX_NAME_LENGTH = 255;
	
	/**
	 * Created once through GWT deferred binding and shared by all instances; each createAndBindUi
	 * call builds a fresh widget tree.
	 */
	private static final EntityEditBaseDataViewUIBinder UI_BINDER = GWT
			.create(EntityEditBaseDataViewUIBinder.class);

	@UiTemplate("templates/EntityEditBaseDataViewImpl.ui.xml")
	interface EntityEditBaseDataViewUIBinder extends
			UiBinder<UIHtmlPanel, EntityEditBaseDataViewImpl>
	{
	}

	@UiField
	ValidatableTextBox _name;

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
	 * With provided = true the binder does not create this widget and uses whatever the field
	 * holds, so the constructor must assign it before createAndBindUi.
	 */
	@UiField(provided = true)
	final EntityMemberInheritSelectWidget _inheritMember;

	@UiField
	JCButton _finishButton;

    @UiField
    ButtonGroup _submitButtons;

	@UiField
	JCButton _cancelLink;

	@UiField
	Section _parentSelectionPanel;

	@UiField
	Section _inheritSelectionPanel;

	@UiField 
	WaitSpinner _waitIcon;
	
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
  Section _tabSettingsSection;

  @UiField
  ListBox _defaultTabListBox;
	
	private final EntityMessages _entityMessages; 
	private final EntityConstants _entityConstants;
	/**
	 * Fixed for the life of the view; it selects the i18n bundles, the entity config used for
	 * mandatory fields and parent filtering, and the single type the duplicate-name search covers.
	 */
	private final EntityType _type;
	private final ChangeHandlerImplementation _antiSuggestHandler;
	private final ClientFactory _clientFactory;
	
	/**
	 * Rows whose combined visibility decides whether _appointmentSection shows; built in the
	 * constructor after binding, because the DivElements are injected only then.
	 */
	private final ImmutableSet<Element> _appointmentRows;

	/**
	 * Static nested class, so it cannot reach the outer bundles and looks its messages up by type
	 * itself. A match is shown as a warning on the name's validator panel rather than as a hard
	 * error.
	 */
	private static final class ChangeHandlerImplementation extends AntiSuggestHandler {

		private final EntityType _type;
		private final ValidatorPanel _nameFieldValidatorPanel;
		
		ChangeHandlerImplementation(EntityType type, ValidatableTextBox name, ValidatorPanel nameFieldValidatorPanel) {
			super(name);
			this._type = type;
			this._nameFieldValidatorPanel = nameFieldValidatorPanel;
		}
		
		@Override
		protected void removeFoundWarning() {
			_nameFieldValidatorPanel.clearError();
		}
		
		@Override
		protected void showFoundWarning(String groupName) {
			_nameFieldValidatorPanel.setErrorMessage(InlineFeedbackWidget.InlineType.WARNING,
					I18nMediator.getEntityMessagesByEntityType(_type).entityNameAlreadyUsed(_type, groupName));
		}

		@Override
		protected void search(final String string, final AsyncCallback<Iterable<String>> asyncCallback) {
			// The search covers only entities of this view's own type.
			CommonSearchMediator.getInstance().suggestEntities(string, ImmutableSet.of(_type), 0, 10, new AsyncCallback<SearchResult<EntitySuggest>>() {

				@Override
				public void onFailure(Throwable caught) {
					asyncCallback.onFailure(caught);
				}

				@Override
				public void onSuccess(SearchResult<EntitySuggest> result) {
					// Null suggestions are dropped so SuggestModel.NAME is never applied to null;
					// filter and transform are lazy views, evaluated when the handler iterates the
					// names.
					Iterable<EntitySuggest> filtered = Iterables.filter(result.getResults(), new Predicate<EntitySuggest>() {
						@Override
						public boolean apply(EntitySuggest input) {
							return input != null;
						}
					});
					asyncCallback.onSuccess(Iterables.transform(filtered, SuggestModel.NAME));
				}
				
			});
		}
	}
	
	/**
	 * Holds every wrapped validatable registered in initValidator and
	 * prepareParticipantCountValidation; its validate and clearError act on all of them at once.
	 */
	private final ValidatorPanel.ValidatorPanelUtils _validatorPanelUtils = new ValidatorPanel.ValidatorPanelUtils();
	/**
	 * Created eagerly but only placed in the form by addSaveAndContinueButton;
	 * setSubmitButtonsEnabled toggles it either way.
	 */
	private final JucoDropdownButton _continueButton = new JucoDropdownButton();

	public EntityEditBaseDataViewImpl(@Nonnull final EntityType type, @Nonnull final ClientFactory clientFactory) {
		_type = type;
		_clientFactory = clientFactory;
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(_type);
		_entityMessages = I18nMediator.getEntityMessagesByEntityType(_type);

		// Must precede initWidget, because the binder reads this provided field during binding.
		this._inheritMember = new EntityMemberInheritSelectWidget(_entityConstants);
		initWidget(UI_BINDER.createAndBindUi(this));

		_entityParents.setParentChangeCallback(new EntityParentSelectWidget.EntityParentChangeCallback() {

			@Override
			public void reloadView(final EntityType childType, final Collection<EntityParent> parents, final boolean set) {
				// Keeps only parents whose type has a ParentEntityConfig enabling inherited admins
				// or members; a type with no config is excluded.
				final ImmutableList<EntityParent> filtered = FluentIterable.from(parents).filter(new NullIsFalsePredicate<EntityParent>() {

					// A new predicate is built on each reloadView call, so the config is looked up
					// once per reload rather than once per parent.
					final ClientEntityConfig _entityConfig = HostPropertiesMediator.getClientEntityConfig(_type);
					
					@Override
					protected boolean applySafe(EntityParent input) {
						ParentEntityConfig config = _entityConfig.getParentEntityConfig(input.getParentEntity().getType());
						return config != null && (config.isInheritsAdminEnabled() || config.isInheritsMemberEnabled());
					}
				}).toList();
				
				// Hides the whole inherit section when no parent qualifies, but still passes the
				// empty list on so the inherit widget can reset.
				_inheritSelectionPanel.setVisible(!filtered.isEmpty());
				_inheritMember.reloadView(childType, filtered, set);
			}
		});
		
		_closingDate.getDateBox().addValueChangeHandler(new ValueChangeHandler<Date>() {

			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
				Date value = event.getValue();
				// without an entered time the closing date defaults to the end of the day
				if(value != null && !ClientStringUtil.hasText(_closingDate.getTimeBox().getValue())){
					// Mutates the event's Date in place, then writes it back with events fired. A
					// date picked as 00:00:00 becomes 23:59:59 of the same day.
					value.setHours(23);
					value.setMinutes(59);
					value.setSeconds(59);
					_closingDate.setValue(value, true);
				}
			}
		});
		
		// Must run before the handler below, since it assigns _nameFieldValidatorPanel; without it
		// the handler would get null.
		initValidator();
		
		_antiSuggestHandler = new ChangeHandlerImplementation(_type, _name, _nameFieldValidatorPanel);
		_antiSuggestHandler.register();
		
		// Shared by the unlimited and manual-waitlist radios: a TRUE event, meaning that option
		// was selected, disables the count box, and a FALSE event enables it.
		ValueChangeHandler<Boolean> disableParticipantCountHandler = new ValueChangeHandler<Boolean>() {
            
		    @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
		    {
                _participantCount.setEnabled(Boolean.FALSE.equals(event.getValue()));
            }
        };
        _unlimitedParticipants.addValueChangeHandler(disableParticipantCountHandler); 
        _manualWaitlistParticipants.addValueChangeHandler(disableParticipantCountHandler);

        // Selecting the limited option enables the count box, and deselecting it disables the box.
        _limitedParticipants.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                _participantCount.setEnabled(Boolean.TRUE.equals(event.getValue()));
            }
        });
        
        _appointmentRows = ImmutableSet.of(_durationRow, _timeZoneRow, _closingDateRow, _participantLimitRow, _locationRow);

        // Header shown first in the dropup; the per-tab links are appended later by
        // addSaveAndContinueButton.
        _continueButton.add(new NavHeader(_entityConstants.finishAndContinueTo()));
        _continueButton.setDropup(true);
	}

    @Override
	public void clearValidationErrors(){
		// Clears the form's field validators and then the parent widget, which keeps its own
		// errors.
		_validatorPanelUtils.clearError();
		_entityParents.clearErrors();
	}
	
	@Override
	public ImmutableSet<EntityType> initEntityParentAllowedTypes(EntityId entityParentId, EntityType entityChildType, Predicate<EntityType> canAddTypePredicate){
		// The parent widget decides from the allowed types whether it should be shown at all; the
		// panel visibility is synced to that decision.
		ImmutableSet<EntityType> allowedParentTypes = _entityParents.initAllowedEntityTypes(entityParentId, entityChildType, canAddTypePredicate);
		setParentSelectionVisibility(_entityParents.isShowWidget());
		return allowedParentTypes;
	}

    @Override
    public void setEntityParents(List<EntityParent> parentEntities, final ImmutableSet<Action> childAllowedActions) {
        _entityParents.initView(parentEntities, childAllowedActions);
        setParentSelectionVisibility(_entityParents.isShowWidget());
    }

	@Override
	public void setDurationVisibility(boolean visibility) {
		// Each appointment-row setter recomputes the section visibility, so hiding the last
		// visible row also hides the section.
		UIObject.setVisible(_durationRow, visibility);
		handleAppointmentSectionVisibility();
	}
	
    @Override
    public void setTimeZoneVisibility(boolean visibility) {
        UIObject.setVisible(_timeZoneRow, visibility);
        handleAppointmentSectionVisibility();
    }

	@Override
	public void setClosingDateVisibility(boolean visibility) {
		UIObject.setVisible(_closingDateRow, visibility);
		handleAppointmentSectionVisibility();
	}

	@Override
	public void setParentSelectionVisibility(boolean visibility) {
		// Not an appointment row, so there is no section recomputation here.
		_parentSelectionPanel.setVisible(visibility);
	}

	@Override
	public void setLocationVisibility(boolean visibility) {
		UIObject.setVisible(_locationRow, visibility);
		handleAppointmentSectionVisibility();
	}
	
	@SuppressWarnings("unused")
	@UiFactory
	EntityConstants getEntityConstants(){
		return _entityConstants;
	}
	
	@SuppressWarnings("unused")
	@UiFactory
	EntityMessages getEntityMessages(){
		return _entityMessages;
	}
	
	/**
	 * The parent widget needs the client factory and constants, so it cannot be
	 * default-constructed by the binder.
	 */
	@SuppressWarnings("unused")
	@UiFactory
	EntityParentSelectWidget getEntityParentSelectWidget(){
		return new EntityParentSelectWidget(_clientFactory, _entityConstants);
	}

	@Override public void setFinishButtonText(String text) { _finishButton.setText(text); }
	@Override public void setNameEnabled(boolean nameEnabled) { _name.setEnabled(nameEnabled); }

	@Override
	public void setName(String name) {
		_name.setText(name);
		// The loaded name is also registered with the duplicate-name handler through
		// addToWhiteList.
		_antiSuggestHandler.addToWhiteList(name);
	}
	
	@Override
	public void setDuration(TimePeriod duration) {
		_duration.setValue(duration);
	}

    @Override
    public void setTags(String tags) {
        _tags.setText(tags);
    }

	@Override
	public void setClosingDate(Date closingDate) {
		_closingDate.setValue(closingDate);
	}
	
	@Override
	public void setTimeZone(TimeZone timeZone) {
        _timeZone.setValue(timeZone);		
	}
	
	@Override
	public void setLocation(String location) {
		_location.setText(location);
	}
	
	
	/**
	 * The name panel is assigned in initValidator and used for duplicate warnings. The
	 * participant-count panel is non-null only while the limited option was selected at the last
	 * validate.
	 */
	private ValidatorPanel _nameFieldValidatorPanel;
	private ValidatorPanel _participantCountFieldValidatorPanel;
	
	/**
	 * Mandatory flags follow the entity config. With OFF the duration is optional; with
	 * WITH_TIME_ZONE both duration and time zone are required; with any other value only the
	 * duration is required.
	 */
	private void initValidator(){
		ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(_type);

		_name.setMandatory(true);
		_name.setMaxLength(MAX_NAME_LENGTH);
		// The returned panel is kept so the duplicate-name handler can show warnings on the name
		// field.
		_nameFieldValidatorPanel = _validatorPanelUtils.addWrappedValidatable(_name);
		_validatorPanelUtils.addWrappedValidatable(_duration);
		_duration.setMandatory(entityConfig.getDurationTimeOption() != EntityDurationTimeOption.OFF);
		_validatorPanelUtils.addWrappedValidatable(_timeZone);
		_timeZone.setMandatory(entityConfig.getDurationTimeOption() == EntityDurationTimeOption.WITH_TIME_ZONE);
		_validatorPanelUtils.addWrappedValidatable(_closingDate);
		_validatorPanelUtils.addWrappedValidatable(_location);
		_validatorPanelUtils.addWrappedValidatable(_tags);
	}

	// the callback receives true when validation failed or the user cancelled
	@Override
	public void validate(final AsyncCallback<Boolean> callback) {
		// Old errors are cleared and the participant-count validator is added or removed before
		// anything runs, so the checks match the current radio choice.
		clearValidationErrors();
		boolean hasError = false;
		
		prepareParticipantCountValidation();
		
		// Both blocks run even when the first fails, so field and parent errors appear together.
		try{
			_validatorPanelUtils.validate();
		}catch(ValidationException e){
			hasError = true;
		}
		
		try{
			_entityParents.validate();
		}catch(ValidationException e){
			hasError = true;
		}
		
		if(hasError){
			// Reports failure at once; the duplicate-name check is not reached when any validator
			// failed.
			callback.onSuccess(true);
			return;
		}
		final String name = _name.getText();
		// The handler's answer is read as TRUE meaning the name may be used as is. Any other
		// value, including null, asks the user through a popup.
		_antiSuggestHandler.check(name, new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(Boolean result) {
				if(Boolean.TRUE.equals(result)) {
					callback.onSuccess(false);
				}else {
					String message = _entityMessages.entityNameAlreadyUsedQuestion(_type, name);
					// The first handler reports false, meaning proceed; the second reports true,
					// meaning stop. The callback therefore fires once only after the user picks a
					// button.
					ConfirmPopup popup = ConfirmPopup.makeConfirmPopup(message, new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							callback.onSuccess(false);
						}
					}, new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							callback.onSuccess(true);
						}
					}, ConfirmPopup.ButtonType.OK_CANCEL);
					
					popup.center();
				}
			}
		});
	}
	

    /**
     * The count box is registered only while the limited option is selected, and the null check
     * stops it being wrapped twice over repeated validate calls. Otherwise it is deregistered, so
     * a disabled count never blocks saving.
     */
    private void prepareParticipantCountValidation()
    {
        if (Boolean.TRUE.equals(_limitedParticipants.getValue())) {
            if (_participantCountFieldValidatorPanel == null) {
                _participantCountFieldValidatorPanel = _validatorPanelUtils.addWrappedValidatable(_participantCount);
            }
        } else {
            _validatorPanelUtils.removeWrappedValidatableById(_participantCountFieldValidatorPanel);
            _participantCountFieldValidatorPanel = null;
        }
    }

	@Override
	public HandlerRegistration addCancelClickHandler(ClickHandler clickHandler) {
		return _cancelLink.addClickHandler(clickHandler);
	}
	
	@Override 
	public void setWaitIconVisibility(boolean visibility) { _waitIcon.setVisible(visibility); }
	
	@Override
	public void setSubmitButtonsEnabled(boolean enabled) { 
		// Both submit controls are toggled together, even before the continue button has been
		// added to the form.
		_finishButton.setEnabled(enabled); 
		_continueButton.setEnabled(enabled);
	}
	
	@Override
	public void displayErrorOnSelectedParentEntityIds(Set<EntityId> entityIdsToDisplayError, String message) {
		_entityParents.displayErrorOnSelectedEntityTeasers(entityIdsToDisplayError, message);        
	}

	@Override
	public String getName() {
		// Getters return raw widget values with no validation; callers should run validate first.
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
    public TimeZone getTimeZone()
    {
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
	public void showFeedbackMessageAndHideAfterDelay(InlineFeedbackWidget.InlineType type, String message) {
		_feedbackWidget.showAndHideAfterDelay(message, type);
	}

    @Override
    public HandlerRegistration addFinishButtonClickHandler(ClickHandler handler)
    {
        return _finishButton.addClickHandler(handler);
    }

    @Override
    public void setTagsVisibility(boolean visibility)
    {
        UIObject.setVisible(_tagsRow, visibility);
    }

    @Override
    public PlaceHolder getDynamicAttributesPlaceholder()
    {
        return _dynamicAttributesPlaceholder;
    }

    @Override
    public void setDynamicAttributesVisible(boolean visible)
    {
    }

    @Override
    public void setCheckEntityDuplicateName(boolean checkName)
    {
        // Turns the duplicate-name check on or off without removing the handler.
        _antiSuggestHandler.setActive(checkName);        
    }

    @Override
    public void setHasParticipantCapacity(boolean hasParticipantCapacity)
    {
        // Participant capacity counts as an appointment row, so hiding it can hide the whole
        // section.
        UIObject.setVisible(_participantLimitRow, hasParticipantCapacity);
        handleAppointmentSectionVisibility();
    }

    // negative: unlimited, zero: manual waiting list, positive: fixed limit
    @Override
    public void setParticipantLimit(int participantLimit)
    {
        // The enabled state is set here as well as in the radio handlers, so the box is right even
        // if setValue fires no change event. For example, 25 selects the limited option, enables
        // the box and shows 25, while -1 selects unlimited and leaves the box untouched.
        if (participantLimit < 0) {
            _unlimitedParticipants.setValue(Boolean.TRUE);
            _participantCount.setEnabled(false);
        } else if (participantLimit == 0) {
            _manualWaitlistParticipants.setValue(Boolean.TRUE);
            _participantCount.setEnabled(false);
        } else {
            _limitedParticipants.setValue(Boolean.TRUE);
            _participantCount.setEnabled(true);
            _participantCount.setIntValue(participantLimit);
        }
    }

    @Override
    public Integer getParticipantLimit()
    {
        // Reads the box whatever option is chosen; callers decide through isHasParticipantLimit
        // and isHasManualWaitinglist whether the number applies.
        return _participantCount.getIntegerValue();
    }

    @Override
    public boolean isHasParticipantLimit()
    {
        return _limitedParticipants.getValue();
    }
    @Override
    public boolean isHasManualWaitinglist()
    {
        return _manualWaitlistParticipants.getValue();
    }

    @Override
    public void setParticipantCountRange(final int min, final int max)
    {
        // Passes the bounds to the box for its own range check, which takes part in validate only
        // while the limited option is selected.
        _participantCount.setMinValue(min);
        _participantCount.setMaxValue(max);
        
    }
    
    private void handleAppointmentSectionVisibility()
    {
        // The section shows when at least one of the five rows is visible. The tags row is not in
        // the set, which is why setTagsVisibility skips this call.
        _appointmentSection.setVisible(Iterables.any(_appointmentRows, ClientDOMUtil.IS_VISIBLE));
        
    }

    @Override
    public HasWidgets.ForIsWidget getJoiningRuleView()
    {
        return _joiningRulePanel;
    }

    @Override
    public HasWidgets.ForIsWidget getVisibilityRuleView()
    {
        return _visibilityRulePanel;
    }

    @Override
    public HasWidgets.ForIsWidget getEditEntityRuleView()
    {
        return _entityEditRulePanel;
    }

    @Override
    public HasVisibility getEditEntityRuleSection()
    {
        return _entityEditRuleSection;
    }
    @Override
    public HasWidgets.ForIsWidget getSendJoinRequestRuleView()
    {
        return _sendJoinRequestRulePanel;
    }

    @Override
    public HasVisibility getJoiningRuleSection()
    {
        return _joiningRuleSection;
    }

    @Override
    public HasVisibility getVisibilityRuleSection()
    {
        return _visibilityRuleSection;
    }

    @Override
    public HasVisibility getSendJoinRequestRuleSection()
    {
        return _sendJoinRequestRuleSection;
    }

  @Override
  public void setAvailableEntityTabs(ImmutableList<EntityTab> tabs, Function<EntityTab, String> toTranslatedNameFunction) {
    // Cleared first so repeated calls do not stack entries. The label is the translated name and
    // the value is the tab name, which the select and get methods use as the key.
    _defaultTabListBox.clear();
    for (EntityTab tab : tabs) {
      _defaultTabListBox.addItem(toTranslatedNameFunction.apply(tab), tab.getName());
    }
  }

  @Override
  public void setSelectedEntityTab(EntityTab selectedTab) {
    _defaultTabListBox.setSelectedValue(selectedTab.getName());
  }

  @Override
  public EntityTab getSelectedEntityTab() {
    String selectedValue = _defaultTabListBox.getSelectedValue();
    // Maps the stored name back through EntityTabUtils and returns null when nothing is selected.
    return selectedValue == null ? null : EntityTabUtils.fromName(selectedValue);
  }

  @Override
  public void showTabSettingsSection() {
    _tabSettingsSection.setVisible(true);
  }

  @Override
  public HasWidgets.ForIsWidget getModifyTitleRuleView()
    {
        return _modifyTitleRulePanel;
    }

    @Override
    public HasVisibility getModifyTitleRuleSection()
    {
        // The same panel that takes the modify-title widgets also serves as its own visibility
        // handle.
        return _modifyTitleRulePanel;
    }

    /**
     * Read only on attach, so focusName takes effect on the next attach, not immediately.
     */
    private boolean _focusNameInputElementOnAttach = false;
    
    @Override
    protected void onAttach()
    {
        super.onAttach();
        // Called on every attach; when focus was not requested it passes false instead of skipping
        // the call.
        _name.setFocus(_focusNameInputElementOnAttach);
    }

    @Override
    public void focusName()
    {
        _focusNameInputElementOnAttach = true;        
    }

    @Override
    public void addSaveAndContinueButton(ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs) {
        // Puts the continue dropup into the submit group, then appends one link per entry after
        // the header, in ImmutableMap iteration order, which is insertion order.
        _submitButtons.add(_continueButton);

        visibleTabs.forEach((tab, clickHandler) -> {
            _continueButton.add(EditEntityLinkCreator.createLink(tab, clickHandler, _entityConstants));
        });
    }
}
