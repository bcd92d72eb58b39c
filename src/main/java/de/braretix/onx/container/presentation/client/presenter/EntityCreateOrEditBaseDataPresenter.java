/*
 * Builds the shared form logic for creating or editing an entity's base data, driven by the client
 * entity configuration for one entity type. Subclasses call configureView to show or hide sections
 * and fillViewFields to load an entity into the view and create the five role list presenters.
 * They must also assign _dynamicAttributesForm. Only after both steps can
 * getEntityBaseDataFromView, validate or a SaveAsyncCallback failure read those presenters and the
 * form. getEntityFromView turns the view back into a new DBEntity, and validate chains the view's
 * own check with a server check before reporting through a ValidationCallback.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.PersonRoleListItem;
import de.braretix.onx.common.presentation.client.ui.components.AuthorityListPresenter;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.TimePeriod;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.ui.EntityCreateOrEditBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityCreateOrEditSubmitButtonsHandler;
import de.braretix.onx.container.presentation.client.ui.EntityEditDynamicAttributesForm;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.LinkedEntityRecursionException;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.container.shared.model.util.EntityTabUtils.DefaultEntityTab;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for Presenters which create/edit the Basedata of an {@link DBEntity}.
 * 
 */
public abstract class EntityCreateOrEditBaseDataPresenter {
    /** Entity Type */
    protected final EntityType _entityType;

    /** Common Constants for Entities */
    protected final EntityConstants _entityConstants;
    
    /** Common Messages for Entities */
    protected final EntityMessages _entityMessages;

    /** Entity configuration by entity type */
    protected final ClientEntityConfig _entityConfig;

    /** Loading dialog for waiting for DropList elements */
    protected final LoadingDialog _loadingDialog;
    
    /** the {@link ClientFactory} */
    protected final ClientFactory _clientFactory;

    /** The {@link EntityCreatedCallback} called after successful creation or editing of an entity */
    protected final EntityCreatedCallback _submitCallback;
    
    /** The {@link EntityEditDynamicAttributesForm} which manages custom attributes */
    protected EntityEditDynamicAttributesForm _dynamicAttributesForm;
    
    /**
     * Tab order from the entity configuration, read once in the constructor. When it is empty,
     * fillViewFields skips the whole tab settings section.
     */
    private final ImmutableList<EntityTab> _availableTabs;
    
    /**
     * This and the following role presenters are null until fillViewFields assigns them.
     * getEntityBaseDataFromView dereferences all five, so calling it first throws a
     * NullPointerException.
     */
    private AuthorityListPresenter _visibilityRolesPresenter;
    
    private AuthorityListPresenter _joiningRolesPresenter;
    
    private AuthorityListPresenter _joinRequestRolesPresenter;
    
    private AuthorityListPresenter _modifyTitleRolesPresenter;
    
    private AuthorityListPresenter _entityEditRolesPresenter;

    /**
     * Creates the {@link EntityCreateOrEditBaseDataPresenter}.
     * @param entityType the created/edited entity type
     * @param cf the {@link ClientFactory}
     * @param submitCallback will be called after successful creation or editing of an entity
     */
    protected EntityCreateOrEditBaseDataPresenter(@Nonnull final EntityType entityType,
        @Nonnull final ClientFactory cf,
        @Nonnull final EntityCreatedCallback submitCallback) {
        // Constants, messages and configuration are all looked up by the entity type, so every
        // later decision in this class follows that one type's settings.
        _clientFactory = cf;
        _entityType = entityType;
        _submitCallback = submitCallback;
        _entityConstants = I18nMediator.getEntityConstantsByEntityType(_entityType);
        _entityMessages = I18nMediator.getEntityMessagesByEntityType(_entityType);
        _entityConfig = HostPropertiesMediator.getClientEntityConfig(_entityType);
        _loadingDialog = new LoadingDialog();
        // Caches the configured tab order. getEntityFromView re-reads it from the configuration
        // instead of using this field.
        _availableTabs = _entityConfig.getEntityTabOrder();
    }
    
    /**
     * Set visibility of Panels.
     * @param view the {@link EntityCreateOrEditBaseDataView}
     */
    protected void configureView(@Nonnull final EntityCreateOrEditBaseDataView view) {
        // Duration fields are hidden only for OFF, while the time zone needs the stricter
        // WITH_TIME_ZONE. This matches setDurationsFromView, which stores a time zone only in that
        // mode.
        view.setDurationVisibility(_entityConfig.getDurationTimeOption() != EntityDurationTimeOption.OFF);
        view.setTimeZoneVisibility(_entityConfig.getDurationTimeOption() == EntityDurationTimeOption.WITH_TIME_ZONE);
        view.setClosingDateVisibility(_entityConfig.isClosingDateActivated());
        view.setLocationVisibility(_entityConfig.isFreetextLocationActivated());
        view.setParentSelectionVisibility(isShowParentSelection());
        view.setTagsVisibility(_entityConfig.isTagsEnabled());
        view.setCheckEntityDuplicateName(_entityConfig.isCheckEntityDuplicateName());
        // Participant counts are limited to at least one. getParticipantLimit maps a zero,
        // negative or empty limit to Integer.MIN_VALUE.
        view.setParticipantCountRange(1, Integer.MAX_VALUE);
        final EntityMemberWorkflow workflow = _entityConfig.getEntityMemberWorkflow();
        // A participant capacity field is offered only for the EVENT member workflow.
        view.setHasParticipantCapacity(workflow == EntityMemberWorkflow.EVENT);
    }
    
    /**
     * Fills the basic fields of an {@link DBEntity} to the {@link EntityCreateOrEditBaseDataView}.
     * @param view view the {@link EntityCreateOrEditBaseDataView}
     * @param entity the {@link DBEntity}
     * @param selectedAuthorityNames the selected authority names for the available {@link DBPrivacyType}
     * @param tenantName the name of the tenant
     */
    protected final void fillViewFields(@Nonnull final EntityCreateOrEditBaseDataView view,
        final DBEntity entity, 
        final ImmutableSetMultimap<DBPrivacyType, String> selectedAuthorityNames,
        final String tenantName) {
        view.setName(entity.getName());
        // Start and end are combined into one TimePeriod because the view edits the duration as a
        // single value.
        final TimePeriod period = new TimePeriod(entity.getStartAt(), entity.getEndAt());
        view.setDuration(period);
        view.setClosingDate(entity.getClosingDate());
        view.setTimeZone(entity.getTimeZone());
        view.setLocation(entity.getLocation());
        view.setTags(entity.getTags());
        view.setParticipantLimit(entity.getParticipantLimit());
        
        // The dialog stays centered while the five role presenters are created, one per privacy
        // type. It is hidden again right after the last one.
        _loadingDialog.center();
        // Each presenter gets its own view and section from the view. It receives the configured
        // authority names for its privacy type, with the names in selectedAuthorityNames for that
        // type preselected.
        _visibilityRolesPresenter =
            createRolePresenter(selectedAuthorityNames, 
                DBPrivacyType.VISIBILITY, 
                view.getVisibilityRuleView(),
                view.getVisibilityRuleSection());
        _joiningRolesPresenter =
            createRolePresenter(selectedAuthorityNames, 
                DBPrivacyType.JOINING, 
                view.getJoiningRuleView(),
                view.getJoiningRuleSection());
        _joinRequestRolesPresenter =
            createRolePresenter(selectedAuthorityNames, 
                DBPrivacyType.JOIN_REQUEST, 
                view.getSendJoinRequestRuleView(),
                view.getSendJoinRequestRuleSection());
        _modifyTitleRolesPresenter =
            createRolePresenter(selectedAuthorityNames, 
                DBPrivacyType.MODIFY_TITLE, 
                view.getModifyTitleRuleView(),
                view.getModifyTitleRuleSection());
        _entityEditRolesPresenter =
            createRolePresenter(selectedAuthorityNames, 
                DBPrivacyType.ENTITY_EDIT, 
                view.getEditEntityRuleView(),
                view.getEditEntityRuleSection());
        _loadingDialog.hide();
        
        // With no configured tabs there is nothing to choose from, so the entity's stored default
        // tab is not shown at all.
        if (!_availableTabs.isEmpty()) {
            fillTabSettingsSection(view, entity.getDefaultTab());
        }
    }

    /**
     * Builds the list presenter from the administration client factory and shows it in the given
     * container. show returns the presenter, which is what is stored and later queried with
     * getSelected. The section may be null.
     */
    @Nonnull
    private AuthorityListPresenter createRolePresenter(
            @Nonnull final ImmutableSetMultimap<DBPrivacyType, String> selectedAuthorityNames,
            @Nonnull final DBPrivacyType privacy,
            @Nonnull final HasWidgets.ForIsWidget view,
            @Nullable final HasVisibility section) {
        return new AuthorityListPresenter(_clientFactory.administrationClientFactory(), 
                PersonRoleListItem.fromAuthorityModelList(_entityConfig.getAvailableRuleAuthNames().get(privacy)), 
                selectedAuthorityNames.get(privacy)).show(view, section);
    }
    
    /**
     * Fills the default tab selector. If the configuration yields a default tab, it is wrapped as
     * a DefaultEntityTab and put in front of the configured tabs, so the user can explicitly pick
     * "use the configured default".
     */
    private void fillTabSettingsSection(
            @Nonnull final EntityCreateOrEditBaseDataView view,
            @Nullable final EntityTab entityDefaultTab) {
        // A null result from createFrom means there is no configured default. In that case only
        // the configured tabs are offered.
        final DefaultEntityTab configDefaultTab = DefaultEntityTab.createFrom(
                EntityTabUtils.getDefaultTabFromAvailableTabs(_availableTabs));
        
        final ImmutableList<EntityTab> availableTabsWithDefault =
                configDefaultTab == null ? _availableTabs
                        : ImmutableList.<EntityTab>builder().add(configDefaultTab).addAll(_availableTabs).build();
        
        // Chooses which list entry starts out selected from the entity's own default tab, which
        // may be null for a new entity or one that follows the configured default.
        final EntityTab selectedTab = 
                EntityTabUtils.getSelectedDefaultTab(
                        availableTabsWithDefault, 
                        entityDefaultTab);
        
        final TabTitleVisitor tabTitleVisitor = new TabTitleVisitor();
        // Titles come from the visitor. The prepended default entry alone is wrapped in the
        // defaultEntityTabDefault message, so for example a title "Dashboard" is shown through
        // that message to mark it as the configured default.
        final Function<EntityTab, String> toTabTitle =
            new NullPermeableFunction<EntityTab, String>() {
                @Override
                protected String applySafe(final EntityTab tab) {
                    final String title = tab.accept(tabTitleVisitor);
                    return tab.equals(configDefaultTab)
                            ? _entityMessages.defaultEntityTabDefault(title)
                            : title;
                }
            };
        
        view.setAvailableEntityTabs(availableTabsWithDefault, toTabTitle);
        
        // If no tab could be chosen, the view keeps whatever selection it already has.
        if (selectedTab != null) {
            view.setSelectedEntityTab(selectedTab);
        } 
    }
    
    /**
     * Maps each tab kind to its display title, using entity-specific constants where the tab
     * belongs to this entity type and shared constants otherwise.
     */
    private final class TabTitleVisitor implements EntityTabVisitor<String> {
        @Override
        public String visitChildEntities(final EntityType type) {
            // Child entity tabs are titled with the constants of the child type, not of the entity
            // being edited.
            return I18nMediator.getEntityConstantsByEntityType(type).entities(type);
        }

        @Override
        public String visitDashboard() {
            return I18nMediator.BASIC_CONSTANTS.dashboard();
        }

        @Override
        public String visitInformation() {
            return _entityConstants.information();
        }

        @Override
        public String visitMember() {
            return _entityConstants.userList();
        }

        @Override
        public String visitPictures() {
            return I18nMediator.ALBUM.pictures();
        }

        @Override
        public String visitHierarchy() {
            return _entityConstants.childHierarchyTab();
        }

        @Override
        public String visitSurveys() {
            return I18nMediator.SURVEY.surveyComponentLabel();
        }
        
        @Override
        public String visitDocuments() {
            return _entityConstants.driveTabName();
        }

        @Override
        public String visitSeparator() {
            // Separator, print preview and archived content tabs get an empty title.
            return "";
        }

        @Override
        public String visitPrintPreview() {
            return "";
        }

        @Override
        public String visitArchivedContent() {
            return "";
        }
    }
    
    /**
     * AsyncCallback class for saving an entity.
     * @param <K> type of return value of the RPC call
     */
    protected abstract class SaveAsyncCallback<K> extends ErrorHandlingAsyncCallback<K> {

        /**
         * The view on which parent selection errors are shown when saving fails.
         */
        private final EntityCreateOrEditBaseDataView _view;
        
        /**
         * Creates the callback class for saving an entity.
         * @param view the View the callback call reacts on
         */
        public SaveAsyncCallback(@Nonnull final EntityCreateOrEditBaseDataView view) {
            _view = view;
        }

        @Override
        public void handleFailure(final Throwable cause) {
            // Re-enables submitting before any error handling, so the user can correct the input
            // and retry whichever branch below runs.
            setSubmitPossible(true);
            // A recursive parent link marks all the entity ids involved with one shared message.
            if (cause instanceof LinkedEntityRecursionException) {
                final LinkedEntityRecursionException e = (LinkedEntityRecursionException)cause;
                _view.displayErrorOnSelectedParentEntityIds(
                    e.getRecursionEntityIds(), 
                    _entityConstants.recursiveAssigmentOccur());
            } else if (cause instanceof LinkedEntityNoPermission) {
                // A missing permission gives each entity id its own message, and each id is marked
                // separately on the parent selection.
                final Set<Map.Entry<EntityId, String>> errors =
                    ((LinkedEntityNoPermission)cause).getErrorMessagesByEntityId().entrySet();
                for (final Map.Entry<EntityId, String> entry : errors) {
                    _view.displayErrorOnSelectedParentEntityIds(
                        ImmutableSet.of(entry.getKey()), 
                        entry.getValue());
                }
            } else if (cause instanceof JucoConstraintViolationException) {
                // Constraint violations go to the dynamic attributes form. That form must already
                // be assigned by the subclass.
                _dynamicAttributesForm.handleConstraintViolations(
                    ((JucoConstraintViolationException)cause).getConstraintViolations());
            } else {
                // Any other failure falls back to the inherited generic error handling.
                super.handleFailure(cause);
            }
        }
    }
    
    /**
     * Interface for the validation callback method.
     * 
     */
    protected interface ValidationCallback {
        /** 
         * Callback method if the validation of the view was successful.
         */
        void onValidData();
        
        /**
         * Callback method if the validation of the view found invalid data.
         */
        void onInvalidData();
        
        /**
         * Will be called if the validation failed because of some problem (e.g. server based request problem). 
         * @param cause Gives you the information which problem caused the failed validation.
         */
        void onFailure(@Nullable final Throwable cause);
    }
    
    /**
     * Copies duration, time zone and closing date according to the configuration. Fields that the
     * configuration turns off are written as null, so values hidden from the user are not saved.
     */
    private void setDurationsFromView(@Nonnull final DBEntity entity, @Nonnull final EntityCreateOrEditBaseDataView view) {
        final EntityDurationTimeOption durationTimeOption = _entityConfig.getDurationTimeOption();
        if (durationTimeOption != EntityDurationTimeOption.OFF) {
            if (durationTimeOption == EntityDurationTimeOption.WITH_TIME_ZONE) {
                // The time zone is taken only in WITH_TIME_ZONE mode. In plain duration mode this
                // method leaves it untouched.
                entity.setTimeZone(view.getTimeZone());
            }
            final TimePeriod duration = view.getDuration();
            // An empty duration leaves start and end as they are on the passed entity. This method
            // sets no value for them in that case.
            if (duration != null) {
                // Start and end are copied with DateWithoutTimezone.clone rather than stored as
                // the period's own objects.
                entity.setStartAt(DateWithoutTimezone.clone(duration.getStartTimestamp()));
                entity.setEndAt(DateWithoutTimezone.clone(duration.getEndTimestamp()));
            }
        } else {
            entity.setTimeZone(null);
            entity.setStartAt(null);
            entity.setEndAt(null);
        }

        final Date closingDate = view.getClosingDate();
        // The closing date is kept only when the feature is on and a date was entered. Otherwise
        // it is null.
        entity.setClosingDate(_entityConfig.isClosingDateActivated() && (closingDate != null)
                ? new DateWithoutTimezone(closingDate) : null);
    }

    /**
     * Package-private and may return null, which getEntityFromView stores as the entity id
     * unchanged.
     */
    @CheckForNull
    abstract EntityId getEntityId();

    /**
     * @param view the {@link EntityCreateOrEditBaseDataView}
     * @return filled owner entity without dynamic attributes
     */
    @Nonnull
    protected DBEntity getEntityFromView(@Nonnull final EntityCreateOrEditBaseDataView view) {
        // A fresh DBEntity is built on every call. Dynamic attributes and role selections are not
        // part of it.
        final DBEntity entity = new DBEntity();
        entity.setId(getEntityId());
        entity.setType(_entityType);
        entity.setName(view.getName());
        entity.setTags(view.getTags());
        entity.setLinkedEntities(view.getSelectedParentsAsLinks());
        setDurationsFromView(entity, view);
        // The location is saved only when free-text location is enabled. Otherwise it is cleared
        // to null.
        entity.setLocation(_entityConfig.isFreetextLocationActivated() ? view.getLocation() : null);
        entity.setParticipantLimit(getParticipantLimit(view));
        
        final EntityTab newDefaultTab = view.getSelectedEntityTab();
        // Recomputes the configured default wrapper the same way fillTabSettingsSection does, so
        // the two can be compared with equals.
        final DefaultEntityTab tab = DefaultEntityTab.createFrom(
                EntityTabUtils.getDefaultTabFromAvailableTabs(_entityConfig.getEntityTabOrder()));
        // Only a real tab choice is stored. Picking the configured default entry, or nothing,
        // stores null, so the entity keeps following the configured default even if the
        // configuration changes later.
        if ((newDefaultTab != null) && !newDefaultTab.equals(tab)) {
            entity.setDefaultTab(newDefaultTab);
        } else {
            entity.setDefaultTab(null);
        }

        return entity;
    }

    /**
     * Encodes the limit state in one int. A manual waiting list gives 0, and a disabled limit
     * gives -1. An enabled limit gives the entered value when positive, otherwise
     * Integer.MIN_VALUE. For example, 25 returns 25 and 0 returns Integer.MIN_VALUE.
     */
    private int getParticipantLimit(@Nonnull final EntityCreateOrEditBaseDataView view) {
        // The waiting list check comes first, so it wins even when a participant limit is also
        // set.
        if (view.isHasManualWaitinglist()) {
            return 0;
        }
        
        if (view.isHasParticipantLimit()) {
            final Integer limit = view.getParticipantLimit();
            if (limit == null) {
                return Integer.MIN_VALUE;
            }
            // Unboxing is safe here because null was handled just above.
            final int intLimit = limit;
            return intLimit > 0 ? intLimit : Integer.MIN_VALUE;
        } else {
            return -1;
        }
    }
    
    /**
     * Generate the {@link EntityBaseData} from the {@link EntityCreateOrEditBaseDataView}.
     * @param view the {@link EntityCreateOrEditBaseDataView}
     * @return the {@link EntityBaseData}
     */
    @Nonnull
    protected EntityBaseData getEntityBaseDataFromView(@Nonnull final EntityCreateOrEditBaseDataView view) {
        // Combines the entity with the current selection of each role presenter and the dynamic
        // attribute values. The final constructor argument is passed as null.
        final EntityBaseData baseData = new EntityBaseData(getEntityFromView(view),
                _visibilityRolesPresenter.getSelected(),
                _joiningRolesPresenter.getSelected(),
                _joinRequestRolesPresenter.getSelected(),
                _modifyTitleRolesPresenter.getSelected(),
                _entityEditRolesPresenter.getSelected(),
                _dynamicAttributesForm.getValues(),
                null);
        return baseData;
    }
    
    /**
     * Parent selection is shown as soon as any active entity type may be a parent, meaning its max
     * count for this type is above zero. With no active types it stays hidden.
     */
    private boolean isShowParentSelection() {
        for (final EntityType parentType : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
            if (_entityConfig.getParentEntityConfig(parentType).getMaxCount() > 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Validates the {@link EntityCreateOrEditBaseDataView}.
     * @param view view the {@link EntityCreateOrEditBaseDataView}
     * @param validationCallback will call functions after successful or failed validation 
     */
    protected void validate(@Nonnull final EntityCreateOrEditBaseDataView view,
            @Nonnull final ValidationCallback validationCallback) {
        // The base data is captured before the asynchronous checks start. The server therefore
        // validates the values as they were when validate was called.
        final EntityBaseData baseData = getEntityBaseDataFromView(view);
        // Old messages are cleared first, so only the outcome of this run is shown on the form.
        _dynamicAttributesForm.clearErrorMessages();
        view.validate(new AsyncCallback<Boolean>() {
            @Override
            public void onFailure(final Throwable caught) {
                validationCallback.onFailure(caught);
            }
            
            // The Boolean carries whether the view found errors. The server check runs even then,
            // so the dynamic attributes still get their violation messages.
            @Override
            public void onSuccess(final Boolean viewHasError) {
                EntityMediator.getInstance().validateEntityBaseData(baseData, new AsyncCallback<ImmutableSet<JucoConstraintViolation>>() {
                    @Override
                    public void onSuccess(final ImmutableSet<JucoConstraintViolation> violations) {
                        // Violations are handed to the form before deciding the outcome, so the
                        // messages appear on both the valid and the invalid path.
                        _dynamicAttributesForm.handleConstraintViolations(violations);
                        // Data is valid only if the server reports no violations and the view
                        // reported exactly Boolean.FALSE. A null from the view counts as invalid.
                        if (CollectionUtil.isEmpty(violations) && (Boolean.FALSE.equals(viewHasError))) {
                            validationCallback.onValidData();
                        } else {
                            validationCallback.onInvalidData();
                        }
                    }
                    
                    @Override
                    public void onFailure(final Throwable caught) {
                        // Failures of either stage are forwarded unchanged to the same onFailure
                        // callback.
                        validationCallback.onFailure(caught);
                    }
                });
            }
        });
    }

    /**
     * Enables or disables the submit button depending on parameter value and sets wait icon visibility.
     * @param submitPossible Set whether the user may click on the submit button
     */
    protected void setSubmitPossible(final boolean submitPossible) {
        final EntityCreateOrEditSubmitButtonsHandler submitButtonsHandler = getSubmitButtonsHandler();
        // The wait icon is shown exactly while submitting is disabled, so the two always change
        // together.
        submitButtonsHandler.setSubmitButtonsEnabled(submitPossible);
        submitButtonsHandler.setWaitIconVisibility(!submitPossible);
    }

    /**
     * @return the {@link EntityCreateOrEditSubmitButtonsHandler}
     */
    @Nonnull
    protected abstract EntityCreateOrEditSubmitButtonsHandler getSubmitButtonsHandler();
}
