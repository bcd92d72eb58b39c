/*
 * Drives the popup that creates a new entity from its base data. show() asks the server for
 * default base data for the entity that was current at construction. On success it wires the
 * popup's buttons and calls start(), which checks permission, builds the view and fills it from
 * those defaults. Each submit button calls submit(), which validates the view, creates the entity
 * under the same default parent, hands the new id to the submit callback, closes the popup and
 * broadcasts an EntityChangedEvent. submit() needs the view that start() builds, so it only works
 * after start() has passed the permission check.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget.InlineType;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.presentation.client.ui.EntityCreateBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityCreateOrEditSubmitButtonsHandler;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.presentation.client.ui.EntityEditDynamicAttributesForm;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityCreateBaseDataPresenter extends EntityCreateOrEditBaseDataPresenter {

	/**
	 * May be null; it is forwarded to the server as the default date for the new entity.
	 */
	private final Date _defaultDate;
	private final EntityCreatePopup _entityCreatePopup;
	private final Callback<String> _cancelCallback;
	/**
	 * Used both to request the defaults in show() and as the parent argument when the entity is
	 * created.
	 */
	private final EntityId _defaultParentEntityId;
	private final EventManager _eventManager;

	/**
	 * Assigned only in start() and only after the permission check passes; if permission is denied
	 * it stays null and the submit buttons stay disabled.
	 */
	private EntityCreateBaseDataView _baseDataView;

	public EntityCreateBaseDataPresenter(final EntityType entityType, final ClientFactory cf,
			@Nullable final Date defaultDate, final EntityCreatePopup entityCreatePopup,
			final EntityCreatedCallback submitCallback, final Callback<String> cancelCallback) {
		super(entityType, cf, submitCallback);
		// Captured once here, so the parent used later does not follow any change of the current
		// entity after construction.
		this._defaultParentEntityId = EntityMediator.getInstance().getCurrentEntityId();
		this._eventManager = cf.eventManager();
		this._defaultDate = Dates.clone(defaultDate);
		this._entityCreatePopup = entityCreatePopup;
		this._cancelCallback = cancelCallback;
	}

	/**
	 * Without create permission for this type, an error widget replaces the form and the submit
	 * buttons are disabled, so no view is built.
	 */
	public void start(final AcceptsOneWidget w, final DefaultEntityBaseData defaultBaseData) {
		if (!LoginManagerImpl.getInstance().may(Actions.entityCreate(this._entityType))) {
			w.setWidget(new InlineFeedbackWidget(I18nMediator.BASIC_CONSTANTS.noPermission(), InlineType.ERROR, true));
			this._entityCreatePopup.setSubmitButtonsEnabled(false);
			return;
		}

		this._baseDataView = this._clientFactory.entityFactory().getEntityCreateBaseDataView(this._entityType,
				this._entityCreatePopup);
		configureView(this._baseDataView);

		// The parents and name state are set up first, so the field filling below runs on a
		// configured view.
		initView(defaultBaseData);
		this._dynamicAttributesForm = new EntityEditDynamicAttributesForm(this._entityType, this._clientFactory, true);
		this._baseDataView.getDynamicAttributesPlaceholder().replace(this._dynamicAttributesForm.asWidget());

		this.fillViewFields(this._baseDataView, defaultBaseData.getEntity(), this.getPrivacySelections(defaultBaseData),
				defaultBaseData.getTenantName());
		this._baseDataView.focusName();
		w.setWidget(this._baseDataView.asWidget());
	}

	/**
	 * Everything happens asynchronously: the popup's buttons and content are only set up once the
	 * default base data arrives.
	 */
	public void show() {
		this._clientFactory.entityFactory().controller().defaultNewEntity(this._defaultParentEntityId, this._entityType,
				null, this._defaultDate, new ErrorHandlingAsyncCallback<DefaultEntityBaseData>() {
					@Override
					public void handleSuccess(final DefaultEntityBaseData result) {
						// One save-and-continue handler per visible tab except BASE. For visible
						// tabs [BASE, MEMBERS, PRIVACY], the map gets MEMBERS and PRIVACY, each
						// submitting with its own tab name so the callback knows which tab to open
						// next.
						final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs = FluentIterable
								.from(result.getVisibleEditTabs())
								// filter out the base data tab
								.filter(tab -> EditEntityHistoryTokenTabName.BASE != tab)//
								.toMap(tab -> e -> EntityCreateBaseDataPresenter.this.submit(tab));

						EntityCreateBaseDataPresenter.this._entityCreatePopup.addSaveAndContinueButton(visibleTabs);
						EntityCreateBaseDataPresenter.this._entityCreatePopup
								.addFinishButtonClickHandler(e -> EntityCreateBaseDataPresenter.this.submit(null));
						// Buttons are enabled before start(), so a permission denial there can
						// still disable them again.
						EntityCreateBaseDataPresenter.this._entityCreatePopup.setSubmitButtonsEnabled(true);

						// Closing the popup reports cancellation with a null argument.
						EntityCreateBaseDataPresenter.this._entityCreatePopup
								.addCloseHandler(() -> EntityCreateBaseDataPresenter.this._cancelCallback.call(null));

						EntityCreateBaseDataPresenter.this.start(
								EntityCreateBaseDataPresenter.this._entityCreatePopup.getContentPanel(), result);
						// The content changed size, so the popup is centered again.
						EntityCreateBaseDataPresenter.this._entityCreatePopup.reCenter();
					}

					@Override
					public void handleFailure(final Throwable cause) {
						// On failure the popup is hidden before the default error handling runs.
						EntityCreateBaseDataPresenter.this._entityCreatePopup.hide();
						super.handleFailure(cause);
					}
				});
	}

	private void initView(final DefaultEntityBaseData defaultBaseData) {
		this._baseDataView.setNameEnabled(true);

		// initialize the parent entity types
		final ImmutableSet<EntityType> allowedParentEntityTypes = this._baseDataView.initEntityParentAllowedTypes(null,
				this._entityType, Predicates.alwaysTrue());

		// check if name was predefined, disable field if so
		if (ClientStringUtil.hasText(defaultBaseData.getEntity().getName())) {
			this._baseDataView.setNameEnabled(false);
		}

		// preselect the visible default parent entity
		final ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(this._entityType);
		final List<EntityParent> preselectedEntityParents;
		final EntityInfo parentTeaser = defaultBaseData.getParentEntityInfo();
		// A parent is preselected only if one exists and is visible; otherwise the list starts
		// empty.
		if (parentTeaser != null && parentTeaser.isVisible()) {
			final ParentEntityConfig parentEntityConfig = entityConfig
					.getParentEntityConfig(parentTeaser.getType());
			preselectedEntityParents = ImmutableList.of(new EntityParent(parentTeaser,
					parentEntityConfig.isInheritsAdminDefaultValue(), parentEntityConfig.isInheritsMemberDefaultValue()));
		} else {
			preselectedEntityParents = ImmutableList.of();
		}

		this._baseDataView.setEntityParents(preselectedEntityParents,
				getModifyParentActions(allowedParentEntityTypes));

		// tab settings are only visible if the type has a tab order and the user may modify it
		if (!entityConfig.getEntityTabOrder().isEmpty()
				&& defaultBaseData.getPermissions().contains(StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS)) {
			this._baseDataView.showTabSettingsSection();
		}
	}

	@Nonnull
	private ImmutableSet<Action> getModifyParentActions(final ImmutableSet<EntityType> allowedParentEntityTypes) {
		final ImmutableSet.Builder<Action> resultBuilder = ImmutableSet.builder();
		for (final EntityType entityType : allowedParentEntityTypes) {
			resultBuilder.add(Actions.entityModifyParent(entityType));
		}
		return resultBuilder.build();
	}

	/**
	 * Submitting is blocked first so repeated clicks cannot start a second validation or create
	 * request.
	 */
	public void submit(@Nullable final EditEntityHistoryTokenTabName tabName) {
		this.setSubmitPossible(false);
		this.validate(this._baseDataView, new ValidationCallback() {

			@Override
			public void onFailure(final Throwable caught) {
				// A validation error re-enables submitting so the user can retry.
				EntityCreateBaseDataPresenter.this.setSubmitPossible(true);
			}

			@Override
			public void onValidData() {
				final EntityBaseData entityBaseData = EntityCreateBaseDataPresenter.this
						.getEntityBaseDataFromView(EntityCreateBaseDataPresenter.this._baseDataView);
				EntityMediator.getInstance().createEntity(entityBaseData,
						EntityCreateBaseDataPresenter.this._defaultParentEntityId,
						new SaveAsyncCallback<EntityId>(EntityCreateBaseDataPresenter.this._baseDataView) {

							@Override
							public void handleSuccess(final EntityId entityId) {
								// The callback receives the new id and the chosen tab (null from
								// the finish button) before the popup closes and other listeners
								// are told about the new entity.
								EntityCreateBaseDataPresenter.this._submitCallback.call(entityId, tabName);
								EntityCreateBaseDataPresenter.this._entityCreatePopup.hide();
								EntityCreateBaseDataPresenter.this._eventManager
										.handleEvent(new EntityChangedEvent(entityId,
												entityBaseData.getEntity().getType()));
							}

							@Override
							public void handleFailure(final Throwable cause) {
								// The base handler runs first, then the view shows the
								// save-failure message.
								super.handleFailure(cause);
								EntityCreateBaseDataPresenter.this._baseDataView.showFeedbackMessageAndHideAfterDelay(
										InlineType.ERROR,
										EntityCreateBaseDataPresenter.this._entityConstants.saveEntityFailure());
							}

						});
			}

			@Override
			public void onInvalidData() {
				// Invalid input shows the same save-failure message as a failed create and allows
				// another attempt.
				EntityCreateBaseDataPresenter.this._baseDataView.showFeedbackMessageAndHideAfterDelay(InlineType.ERROR,
						EntityCreateBaseDataPresenter.this._entityConstants.saveEntityFailure());
				EntityCreateBaseDataPresenter.this.setSubmitPossible(true);
			}
		});
	}

	/**
	 * Returns null because the entity does not exist yet while it is being created.
	 */
	@Override
	@Nullable
	EntityId getEntityId() {
		return null;
	}

	@Nonnull
	private ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelections(final DefaultEntityBaseData defaultEntityBaseData) {
		// Collects each privacy category's default values under its DBPrivacyType key; a category
		// with an empty default collection adds no entries.
		final ImmutableSetMultimap.Builder<DBPrivacyType, String> selections = new ImmutableSetMultimap.Builder<>();

		selections.putAll(DBPrivacyType.VISIBILITY, defaultEntityBaseData.getVisibility());
		selections.putAll(DBPrivacyType.JOINING, defaultEntityBaseData.getJoinOption());
		selections.putAll(DBPrivacyType.JOIN_REQUEST, defaultEntityBaseData.getJoinRequestOption());

		selections.putAll(DBPrivacyType.MODIFY_TITLE, defaultEntityBaseData.getModifyTitleRoles());
		selections.putAll(DBPrivacyType.ENTITY_EDIT, defaultEntityBaseData.getEntityEditRoles());

		return selections.build();
	}

	/**
	 * The create popup itself supplies the submit buttons that the base presenter enables and
	 * disables.
	 */
	@Override
	protected EntityCreateOrEditSubmitButtonsHandler getSubmitButtonsHandler() {
		return this._entityCreatePopup;
	}
}
