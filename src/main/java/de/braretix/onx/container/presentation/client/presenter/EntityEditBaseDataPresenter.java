/*
 * Drives the base-data tab of the edit screen for an existing entity. start builds the view for
 * the entity type, enables controls from the entity's permissions and config, fills the fields and
 * the dynamic-attribute form from the edit model, and wires the cancel, finish and
 * save-and-continue buttons. Both kinds of submit button go through submit, which validates and
 * then calls updateEntityBaseData, which saves through EntityMediator. _oldLocations,
 * _oldTimePeriod and _oldTimeZone hold the last saved location and duration; each save compares
 * against them to decide whether to ask about notifying members, and a successful save refreshes
 * them. start must run before anything else because it assigns _baseDataView.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.TimePeriod;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.presentation.client.ui.EntityCreateOrEditBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityCreateOrEditSubmitButtonsHandler;
import de.braretix.onx.container.presentation.client.ui.EntityEditBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityEditDynamicAttributesForm;
import de.braretix.onx.container.presentation.shared.model.entityedit.BaseEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityEditBaseDataPresenter extends EntityCreateOrEditBaseDataPresenter {
    
    private final BaseEntityEditModel _entityEditModel;
    private final EntityId _entityId;
    /**
     * Called with null when the user clicks cancel; this presenter never passes a value through
     * it.
     */
    private final Callback<String> _cancelCallback;
    
    /**
     * Assigned in start; initView, configureContinueButton and getSubmitButtonsHandler all read
     * it, so they only work after start has set it.
     */
    private EntityEditBaseDataView _baseDataView;
    
    /**
     * Snapshot of the persisted location, time period and time zone, taken in initView and reset
     * after each successful save. Each is null when its config option is off, and
     * updateEntityBaseData compares the submitted entity against them.
     */
    private String _oldLocations;
    private TimePeriod _oldTimePeriod;
    private TimeZone _oldTimeZone;

    public EntityEditBaseDataPresenter(final EntityId entityId,
            final BaseEntityEditModel entityDetails, final ClientFactory cf,
            final EntityCreatedCallback submitCallback,
            final Callback<String> cancelCallback) {
        super(entityDetails.getEntityType(), cf, submitCallback);
        _entityId = entityId;
        _entityEditModel = entityDetails;
        _cancelCallback = cancelCallback;
    }
    
    /**
     * The view is assigned before initView and configureContinueButton because both read it. The
     * dynamic-attributes form is built from the stored entity's attributes and put into the view's
     * placeholder before the fields are filled from the entity, its privacy selections and the
     * tenant name.
     */
    public void start(final AcceptsOneWidget widget) {
        _baseDataView = _clientFactory.entityFactory()
                .getEntityEditBaseDataView(_entityType);
        _baseDataView.addCancelClickHandler((ClickEvent ce) -> {
            _cancelCallback.call(null);
        });
        this.configureView(_baseDataView);
        initView();
        _dynamicAttributesForm = new EntityEditDynamicAttributesForm(
                _entityEditModel.getEntityType(),
                _entityEditModel.getDBEntity().getDynamicAttributes(),
                _clientFactory, false);
        _baseDataView
                .getDynamicAttributesPlaceholder()
                .replace(_dynamicAttributesForm.asWidget());
        String tenantName = _entityEditModel.getTenantName();
        fillViewFields(_baseDataView, _entityEditModel.getDBEntity(),
                _entityEditModel.getPrivacySelections(), tenantName);
        configureContinueButton();
        _baseDataView.focusName();
        widget.setWidget(_baseDataView.asWidget());
    }

    /**
     * Builds one save-and-continue entry per visible tab except BASE, keyed by tab in the order
     * the model lists them. Each handler submits and passes its own tab on as the next tab. If
     * BASE is the only visible tab the map is empty and no button is added.
     */
    private void configureContinueButton() {
        ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs = FluentIterable
                .from(_entityEditModel.getVisibleTabs())
                .filter(tab -> {
                    return EditEntityHistoryTokenTabName.BASE != tab;
                })
                .toMap(tab -> {
                    return event -> {
                        submit(_baseDataView, tab);
                    };
                });
        if (!visibleTabs.isEmpty()) {
            _baseDataView.addSaveAndContinueButton(visibleTabs);
        }
    }

    @Override
    EntityId getEntityId() {
        return _entityId;
    }
    
    /**
     * Turns the stored entity's links into EntityParent rows, keeping the link order and each
     * link's inherit-admins and inherit-members flags. Links whose target id has no EntityInfo
     * among the model's linked entities are dropped, and Maps.uniqueIndex throws
     * IllegalArgumentException if two infos share an id. Example: links to ids 1 and 2 with an
     * info only for 2 yield one parent.
     */
    @Nonnull
    private static ImmutableList<EntityParent> getEntityParentFromEntityDetails(
            final BaseEntityEditModel entityEditModel) {
        ImmutableList<EntityInfo> linkedEntities = entityEditModel
                .getLinkedEntities();
        ImmutableList.Builder<EntityParent> builder = ImmutableList.builder();
        ImmutableMap<EntityId, EntityInfo> infoMap = Maps.uniqueIndex(
                linkedEntities, Identifiables.toId());
        for (DBEntityLink link : entityEditModel.getDBEntity()
                .getLinkedEntities()) {
            EntityInfo entityInfo = infoMap.get(link.getLinkedEntityId());
            if (entityInfo != null) {
                builder.add(new EntityParent(entityInfo, link
                        .isInheritsAdmins(), link.isInheritsMembers()));
            }
        }
        return builder.build();
    }

    /**
     * Sets up the controls that depend on permissions and config, and records the baseline values
     * that later saves compare against.
     */
    private void initView() {
        // The name field is editable only with the modify-title permission.
        _baseDataView.setNameEnabled(_entityEditModel.getPermissions()
                .contains(StaticEntityAction.ENTITY_MODIFY_TITLE));

        _baseDataView.setFinishButtonText(_entityConstants.finish());

        // A parent of a given type may be chosen only if the permissions contain the modify-parent
        // action for that type; applySafe does that lookup.
        _baseDataView.initEntityParentAllowedTypes(_entityId, _entityType,
                new NullIsFalsePredicate<EntityType>() {
                    @Override
                    protected boolean applySafe(final EntityType input) {
                        return _entityEditModel
                                .getPermissions()
                                .contains(
                                        Actions.entityModifyParent(input));
                    }
                });

        _baseDataView.setEntityParents(
                getEntityParentFromEntityDetails(_entityEditModel),
                _entityEditModel.getPermissions());

        // The baseline follows the config: location is kept only when free-text location is on,
        // the period only when the duration option is not OFF, and the time zone only for
        // WITH_TIME_ZONE. Otherwise each is null, and updateEntityBaseData reads _oldTimePeriod
        // only when the duration option is not OFF.
        DBEntity entity = _entityEditModel.getDBEntity();
        if (_entityConfig.isFreetextLocationActivated()) {
            _oldLocations = entity.getLocation();
        } else {
            _oldLocations = null;
        }
        if (_entityConfig.getDurationTimeOption() != EntityDurationTimeOption.OFF) {
            _oldTimePeriod = new TimePeriod(entity.getStartAt(),
                    entity.getEndAt());
            if (_entityConfig.getDurationTimeOption() == EntityDurationTimeOption.WITH_TIME_ZONE) {
                _oldTimeZone = entity.getTimeZone();
            } else {
                _oldTimeZone = null;
            }
        } else {
            _oldTimePeriod = null;
            _oldTimeZone = null;
        }
        // Finish passes a null next tab, unlike the save-and-continue entries.
        _baseDataView
                .addFinishButtonClickHandler((ClickEvent ce) -> {
                    submit(_baseDataView, null);
                });

        // The tab-settings section appears only when the config defines a tab order and the user
        // holds the tab-settings permission.
        if (!_entityConfig.getEntityTabOrder().isEmpty()
                && _entityEditModel.getPermissions().contains(
                        StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS)) {
            _baseDataView.showTabSettingsSection();
        }
    }

    @Override
    protected EntityCreateOrEditSubmitButtonsHandler getSubmitButtonsHandler() {
        return _baseDataView;
    }
    
    /**
     * Submitting is marked as not possible before validation starts. The failure and invalid-data
     * paths turn it back on, while the valid-data path does not re-enable it here.
     */
    private void submit(final EntityCreateOrEditBaseDataView view,
            @Nullable final EditEntityHistoryTokenTabName nextTab) {
        setSubmitPossible(false);
        validate(view, new ValidationCallback() {
            @Override
            public void onFailure(final Throwable caught) {
                setSubmitPossible(true);
            }

            @Override
            public void onValidData() {
                // The base data is read from the view only after validation has succeeded.
                updateEntityBaseData(view, getEntityBaseDataFromView(view),
                        nextTab);
            }

            @Override
            public void onInvalidData() {
                view.showFeedbackMessageAndHideAfterDelay(InlineFeedbackWidget.InlineType.ERROR,
                        _entityConstants.saveEntityFailure());
                setSubmitPossible(true);
            }
        });
    }

    /**
     * Compares the submitted entity with the baseline, builds a single save callback, then saves
     * either at once or after asking whether to notify members.
     */
    private void updateEntityBaseData(final EntityCreateOrEditBaseDataView view,
            final EntityBaseData entityBaseData,
            @Nullable final EditEntityHistoryTokenTabName nextTab) {
        ClientEntityConfig clientEntityConfig = HostPropertiesMediator
                .getClientEntityConfig(_entityType);
        DBEntity entity = entityBaseData.getEntity();

        // A location counts as changed only while free-text location is active; Objects.equal
        // treats two nulls as equal, so null to null is no change.
        boolean locationChanged = clientEntityConfig
                .isFreetextLocationActivated()
                && !Objects.equal(entity.getLocation(), _oldLocations);
        // Duration counts as changed if start, end or time zone differs from the baseline. The OFF
        // check comes first, so a null _oldTimePeriod is never read. Example: start unchanged and
        // end moved by a day gives true.
        boolean durationChanged = clientEntityConfig.getDurationTimeOption() != EntityDurationTimeOption.OFF
                && (!Objects.equal(_oldTimePeriod.getStartTimestamp(),
                        entity.getStartAt())
                        || !Objects.equal(_oldTimePeriod.getEndTimestamp(),
                                entity.getEndAt()) || !Objects.equal(_oldTimeZone,
                        entity.getTimeZone()));

        SaveAsyncCallback<UpdateEntityResponse> saveCallback = new SaveAsyncCallback<UpdateEntityResponse>(
                view) {
            // Fires the entity-changed event and resets the baseline to the values just saved, so
            // the next save compares against them. It then shows success feedback and hands the id
            // and next tab to the submit callback, if one is set.
            @Override
            public void handleSuccess(final UpdateEntityResponse result) {
                _clientFactory.eventManager().handleEvent(
                        new EntityChangedEvent(entity.getId(), entity.getType()));
                if (clientEntityConfig.isFreetextLocationActivated()) {
                    _oldLocations = entity.getLocation();
                } else {
                    _oldLocations = null;
                }
                if (clientEntityConfig.getDurationTimeOption() != EntityDurationTimeOption.OFF) {
                    _oldTimePeriod = new TimePeriod(entity.getStartAt(),
                            entity.getEndAt());
                    // Here the time zone is stored whenever the duration option is not OFF,
                    // without the WITH_TIME_ZONE check used in initView.
                    _oldTimeZone = entity.getTimeZone();
                } else {
                    _oldTimePeriod = null;
                    _oldTimeZone = null;
                }
                view.showFeedbackMessageAndHideAfterDelay(InlineFeedbackWidget.InlineType.SUCCESS,
                        _entityConstants.saveEntitySuccessfully());
                if (_submitCallback != null) {
                    _submitCallback.call(entity.getId(), nextTab);
                }
            }
            
            @Override
            public void handleFailure(final Throwable cause) {
                // The inherited failure handling runs first, then the error message is shown on
                // the view.
                super.handleFailure(cause);
                view.showFeedbackMessageAndHideAfterDelay(InlineFeedbackWidget.InlineType.ERROR,
                        _entityConstants.saveEntityFailure());
            }
        };

        // Members are asked only when a changed value has its notify option on. Yes saves with the
        // flag true and No with false, and nothing is saved until one is clicked. Example: a
        // changed location with notify-on-location off and an unchanged duration saves directly
        // with false.
        if ((locationChanged && clientEntityConfig
                .isNotifyMemberOnLocationChangeActivated())
                || (durationChanged && clientEntityConfig
                        .isNotifyMemberOnDurationTimeChangeActivated())) {
            ConfirmPopup
                    .makeConfirmPopup(_entityConstants
                                    .notifyEntityAboutDataChange(),
                            new ClickHandler() {
                                @Override
                                public void onClick(final ClickEvent event) {
                                    EntityMediator.getInstance()
                                            .updateEntityBaseData(entityBaseData,
                                                    true, saveCallback);
                                }
                            }, new ClickHandler() {
                                @Override
                                public void onClick(final ClickEvent event) {
                                    EntityMediator.getInstance()
                                            .updateEntityBaseData(entityBaseData,
                                                    false, saveCallback);
                                }
                            }, ConfirmPopup.ButtonType.YES_NO).center();
        } else {
            EntityMediator.getInstance().updateEntityBaseData(entityBaseData,
                    false, saveCallback);
        }
    }
}
