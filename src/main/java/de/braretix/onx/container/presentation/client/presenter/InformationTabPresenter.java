/*
 * Builds the information tab of an entity from its initial details: base data rows, edit icon,
 * logo, title, description editor, admin groups, privacy settings and statistics. All wiring
 * happens in the constructor, and the view it creates is the only field, returned by getView. The
 * admin lists, privacy settings and follower and visit counts come from asynchronous calls started
 * at the end of the constructor, and each fills the view when its callback arrives. The title is
 * kept current through an event listener that is registered while the view is attached and
 * released on detach.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.logical.shared.AttachEvent;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.components.InfoWidgetComponentEditorPresenter;
import de.braretix.onx.common.presentation.client.ui.components.InfoWidgetComponentPresenter;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.container.presentation.client.EntityTitleChangedEvent;
import de.braretix.onx.container.presentation.client.ui.EntityBaseDataWidgetBuilder;
import de.braretix.onx.container.presentation.client.ui.EntityEditHandler;
import de.braretix.onx.container.presentation.client.ui.EntityInformationAdminData;
import de.braretix.onx.container.presentation.client.ui.InformationTabView;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InformationTabPresenter {

	private final InformationTabView _view;

	public InformationTabPresenter(final ClientFactory xClientFactory, final EntityDetails xInitialEntityDetails) {
		final EntityType type = xInitialEntityDetails.getType();
		final CoreApp app = xInitialEntityDetails.getApp();
		// This action set gates the editable logo below, together with the image-tab action.
		final ImmutableSet<? extends Action> may = xInitialEntityDetails.getMay();
		final EntityId id = xInitialEntityDetails.getId();
		// The helper wraps the event manager; the attach handler uses it to register the title
		// listener and to release it on detach.
		EventManager.EventManagerHelper eventManagerHelper = new EventManager.EventManagerHelper(xClientFactory.eventManager());
		EntityConstants entityConstants = xClientFactory.entityFactory().entityConstants(type);
		ClientEntityConfig config = xClientFactory.entityFactory().entityConfig(type);
		_view = xClientFactory.entityTabClientFactory().createInformationTabView(entityConstants);

		// One admin presenter is handed to all three admin rows, so their visibility follows the
		// same fetched result; it is filled by the update call near the end.
		final EntityInformationAdminData.Presenter entityAdminPresenter = xClientFactory.entityTabClientFactory().createEntityAdminPresenter(id);

		final EntityBaseDataWidgetBuilder widgetBuilder = new EntityBaseDataWidgetBuilder(xClientFactory,
																					   entityConstants,
																					   xInitialEntityDetails,
																					   _view.getBaseDataContainer());
		// Each add call returns the builder, so the chain is only broken around the followers row,
		// which depends on the type config.
		widgetBuilder.addDurationRow()
					 .addClosingDateRow()
					 .addLocationRow()
					 .addEntityTypeRow()
					 .addAssignedEntitiesRow()
					 .addAdmins(entityAdminPresenter)
					 .addCoAdmins(entityAdminPresenter)
					 .addInheritedCoAdmins(entityAdminPresenter);
		// The followers row is added only when the config enables subscriber counts, although
		// loadStatistics updates the followers widget in every case.
		if (config.isShowNumberOfSubscribers()) {
			widgetBuilder.addFollowersRow(_view.getFollowersWidget());
		}
		widgetBuilder.addVisitsRow(_view.getVisitsWidget())
					 .addTagRow()
					 .addDynamicAttributes();

		// With modify rights, the edit icon gets a history token pointing at the base tab of the
		// edit screen for this entity and app.
		if (xInitialEntityDetails.getMay().contains(StaticEntityAction.ENTITY_MODIFY)) {
			_view.showEditIcon(EntityEditHandler.token(xClientFactory.historyManager(),
													   xInitialEntityDetails.getId(),
													   app,
													   EditEntityHistoryTokenTabName.BASE));
		}
		else {
			_view.hideEditIcon();
		}

		final String logo = xInitialEntityDetails.getLogo();
        // With the logo turned off by config it is always hidden. Otherwise a user holding both
        // modify and image-tab actions gets an editable logo even when no logo is set. Anyone else
        // sees the logo only if it has text. Example: logo active, no image-tab action, empty logo
        // string, so the logo is hidden.
        if (!config.isLogoActivated()) {
            _view.hideLogo();
        } else {
            if (may.contains(StaticEntityAction.ENTITY_MODIFY)
                    && may.contains(Actions.entityModifyTab(TabNameForConfiguration.IMAGE))) {
                _view.showEditableLogo(app,
                        type,
                        logo,
                        EntityEditHandler.token(xClientFactory.historyManager(),
                                id,
                                app,
                                EditEntityHistoryTokenTabName.IMAGE));
            }
            else if (ClientStringUtil.hasText(logo)) {
                _view.showLogo(app, type, logo);
            }
            else {
                _view.hideLogo();
            }
        }
		// Initial title from the details; later title changes arrive through the listener below.
		_view.setTitle(xInitialEntityDetails.getName());

		// Replaces the shown title with the new title carried by the event.
		final EventListener<? super EntityTitleChangedEvent> x = new EventListener<EntityTitleChangedEvent>() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void handleEvent(final EntityTitleChangedEvent event) {
				_view.setTitle(event.getNewTitle());
			}
		};

		// Registering on attach and releasing on detach ties the listener to the view's time on
		// screen; each re-attach registers it again.
		_view.addAttachHandler(new AttachEvent.Handler() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void onAttachOrDetach(final AttachEvent event) {
				if (event.isAttached()) {
					eventManagerHelper.registerListener(EntityTitleChangedEvent.class, x);
				}
				else {
					eventManagerHelper.onUnloadRemoveHandlersFromManager();
				}
			}
		});

		// The anonymous presenter passes description save errors to the view, which shows them.
		final InfoWidgetComponentEditorPresenter descriptionPresenter = new InfoWidgetComponentEditorPresenter(xClientFactory.editorClientFactory(),
																											   xInitialEntityDetails,
																											   xClientFactory.getHostPropertiesBean().getEditorToolbar(),
																											   new InfoWidgetComponentPresenter() {

																												   @SuppressWarnings("synthetic-access")
																												   @Override
																												   public void onSaveError(final String errorMessage) {
																													   _view.showDescriptionSaveError(errorMessage);
																												   }
																											   },
																											   xClientFactory.entityFactory().controller(),
																											   xClientFactory.historyManager(),
																											   xClientFactory.getGlobalEventManager(),
																											   xClientFactory.entityFactory().entityConstants(xInitialEntityDetails.getType()));

		// When the description presenter reports no content, the editor area is hidden instead of
		// showing an empty editor.
		if (descriptionPresenter.isEmpty()) {
			_view.hideDescriptionEditorView();
		}
		else {
			_view.setDescriptionEditorView(descriptionPresenter.getView());
		}

		// Starts the asynchronous admin fetch after the builder has registered the admin rows, so
		// the result sets their visibility.
		entityAdminPresenter.update();

		// Privacy settings and statistics load independently, so their callbacks can arrive in
		// either order.
		loadPrivacySettings(xClientFactory, xInitialEntityDetails);
		loadStatistics(xClientFactory, id);
	}

	private void loadPrivacySettings(final ClientFactory clientFactory, final EntityDetails xInitialEntityDetails) {
		// Hidden up front and shown only if the call succeeds with non-empty settings, so an empty
		// result leaves the section hidden.
		_view.hidePrivacySettingsView();

		clientFactory.entityFactory()
					 .controller()
					 .getEntityInfoTabPrivacySettings(xInitialEntityDetails.getId(), new ErrorHandlingAsyncCallback<EntityInfoTabPrivacySettings>(clientFactory) {

						 @SuppressWarnings("synthetic-access")
						 @Override
						 public void handleSuccess(final EntityInfoTabPrivacySettings privacySettings) {
							 // The section presenter is built only for non-empty settings, and its
							 // view replaces the hidden placeholder.
							 if (!privacySettings.isEmpty()) {
								 PrivacySettingsSectionPresenter privacySettingsSectionPresenter = new PrivacySettingsSectionPresenter(clientFactory,
																																	   xInitialEntityDetails.getType(),
																																	   privacySettings);
								 _view.setPrivacySettingsView(privacySettingsSectionPresenter.getView());
							 }
						 }
					 });
	}

	private void loadStatistics(final ClientFactory clientFactory, final EntityId entityId) {
		clientFactory.entityFactory()
					 .controller()
					 .getStatisticsById(entityId, new ErrorHandlingAsyncCallback<EntityStatistics>(clientFactory) {

						 @SuppressWarnings("synthetic-access")
						 @Override
						 public void handleSuccess(final EntityStatistics statistics) {
							 // Both counts come from one call; the followers widget is updated
							 // even when its row was not added.
							 _view.updateFollowersWidget(statistics.getDirectSubscribers());
							 _view.updateVisitsWidget(statistics.getViews());
						 }
					 });
	}

	@Nonnull
	public InformationTabView getView() {
		return _view;
	}

}
