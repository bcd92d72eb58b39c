/*
 * Creates each MultiWiki presenter and view by calling its constructor directly, passing itself to
 * presenters that must build further components, so sections, tables of contents and views all
 * come from this one factory. Collaborators received at construction are held in final fields and
 * handed unchanged to every component. Per-call data comes from the parameters, while host-wide
 * settings (editor toolbar, person role translations, client entity configuration) are read from
 * HostPropertiesMediator on each call and message bundles come from I18nMediator. Nothing is
 * mutated after construction.
 */
package de.braretix.onx.multiwiki.presentation.client;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.FullscreenView;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.impl.FullscreenViewImpl;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationListPresenter;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiEditorPresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiFullscreenPresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiPresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiSectionHeadlinePresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiSectionPresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiSectionVisibilitiesPresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiTOCPresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.presenters.MultiWikiViewAsRolePresenter;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiHeadlinesTOCView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiSectionView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiSectionViewImpl;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiSectionsTOCView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiTOCView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiViewAsRoleView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiViewAsRoleViewImpl;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiViewImpl;
import de.braretix.onx.multiwiki.presentation.shared.MultiWikiControllerAsync;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiComponentFactoryImpl implements MultiWikiComponentFactory {

	private final ClientLogger _clientLogger;
	private final PersonSettingsControllerAsync _personSettingsController;
	private final EditorClientFactory _editorFactory;
	private final MultiWikiControllerAsync _controller;
	private final PopupHelper _popupHelper;
	private final EventManager _eventManager;
	/**
	 * Used only to look up entity constants for the entity type in multiWikiPresenter.
	 */
	private final EntityClientFactory _entityClientFactory;
	private final OverlayNotificationListPresenter _overlayNotificationsListPresenter;
	private final HistoryManager _historyManager;
	/**
	 * Passed only to the fullscreen presenter.
	 */
	private final GlobalEventManager _globalEventManager;

	/**
	 * Stores the references as given; with ParametersAreNonnullByDefault every argument is
	 * expected to be non-null.
	 */
	public MultiWikiComponentFactoryImpl(final EditorClientFactory editorFactory,
			final EntityClientFactory entityClientFactory, final MultiWikiControllerAsync controller,
			final PopupHelper popupHelper, final EventManager eventManager, final PersonSettingsControllerAsync personSettingsController,
			final ClientLogger clientLogger, final OverlayNotificationListPresenter overlayNotificationsListPresenter, final HistoryManager historyManager,
			final GlobalEventManager globalEventManager) {
		_editorFactory = editorFactory;
		_entityClientFactory = entityClientFactory;
		_controller = controller;
		_popupHelper = popupHelper;
		_eventManager = eventManager;
		_personSettingsController =  personSettingsController;
		_clientLogger = clientLogger;
		_overlayNotificationsListPresenter = overlayNotificationsListPresenter;
		_historyManager = historyManager;
		_globalEventManager = globalEventManager;
	}

	@Override
	public MultiWikiPresenter multiWikiPresenter(final MultiWikiClientModel clientModel, final EntityId relatedEntity,
			final EntityType entityType) {
		// Looked up per call, so each entity type can switch browser search on or off
		// independently.
		final ClientEntityConfig clientEntityConfig = HostPropertiesMediator.getClientEntityConfig(entityType);
		// Passing this lets the presenter create its view and sections through this factory; the
		// editor toolbar is read from host properties here, whereas sectionPresenter and
		// editorPresenter receive it from the caller.
		return new MultiWikiPresenter(this,
				_entityClientFactory.entityConstants(entityType),
				_controller,
				_editorFactory,
				clientModel,
				relatedEntity,
				HostPropertiesMediator.getHostPropertiesBean().getEditorToolbar(),
				clientEntityConfig.isEnableBrowserSearch(),
				_historyManager,
				GlobalEventManager.getInstance(),
				I18nMediator.MULTI_WIKI);
	}

	@Override
	public MultiWikiView multiWikiView(final MultiWikiView.Presenter presenter, final boolean browserSearchEnabled) {
		return new MultiWikiViewImpl(presenter, browserSearchEnabled);
	}

	@Override
	public MultiWikiViewAsRolePresenter viewAsRolePresenter(MultiWikiViewAsRolePresenter.ViewAsRoleChangeHandler handler) {
		// The presenter gets this factory so it can create its view through viewAsRoleView.
		return new MultiWikiViewAsRolePresenter(this, handler);
	}

	@Override
	public MultiWikiViewAsRoleView viewAsRoleView(de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiViewAsRoleView.Presenter presenter) {
		return new MultiWikiViewAsRoleViewImpl(presenter);
	}

	@Override
	public MultiWikiTOCPresenter tocPresenter(MultiWikiTOCPresenter.ScrollHandler scrollHandler, MultiWikiTocType type) {
		// Passing this lets the presenter build its view through tocSectionsView or
		// tocHeadlinesView.
		return new MultiWikiTOCPresenter(scrollHandler, this, type);
	}

	@Override
	public MultiWikiTOCView tocSectionsView(MultiWikiTOCView.Presenter presenter) {
		// Only the section-based table of contents receives the MultiWiki message bundle; the
		// headline variant is built from the presenter alone.
		return new MultiWikiSectionsTOCView(presenter, I18nMediator.MULTI_WIKI);
	}

	@Override
	public MultiWikiTOCView tocHeadlinesView(MultiWikiTOCView.Presenter presenter) {
		return new MultiWikiHeadlinesTOCView(presenter);
	}

	@Override
	public MultiWikiSectionPresenter sectionPresenter(MultiWikiSectionClientModel section, MultiWikiId multiWikiId,
			String editorToolbar, MultiWikiEditorPresenter.EditHandler editHandler, boolean mayEdit, boolean collapsed, ImmutableList<AuthorityModel> availableRoles) {
		// Uses the factory's own editor factory, whereas editorPresenter, sectionHeadlinePresenter
		// and sectionVisibilityPresenter take one as a parameter.
		return new MultiWikiSectionPresenter(this, multiWikiId, _editorFactory, section, editorToolbar, editHandler, mayEdit, collapsed, availableRoles);
	}

	@Override
	public MultiWikiSectionView sectionView(MultiWikiSectionView.Presenter presenter) {
		return new MultiWikiSectionViewImpl(presenter);
	}

	@Override
	public MultiWikiEditorPresenter editorPresenter(EditorClientFactory editorFactory, GlobalId multiWikiId,
			String content, String editorToolbar, MultiWikiEditorPresenter.EditHandler editHandler, boolean draft) {
		// Built from caller data alone; no factory state is involved.
		return new MultiWikiEditorPresenter(editorFactory, multiWikiId, content, editorToolbar, editHandler, draft);
	}

	@Override
	public MultiWikiSectionHeadlinePresenter sectionHeadlinePresenter(EditorClientFactory editorFactory,
			String initialHeadline, boolean enabled, MultiWikiEditorPresenter.EditHandler editHandler) {
		return new MultiWikiSectionHeadlinePresenter(editorFactory, initialHeadline, enabled, editHandler);
	}

	@Override
	public MultiWikiSectionVisibilitiesPresenter sectionVisibilityPresenter(EditorClientFactory editorFactory,
			ImmutableList<String> sectionVisibilityRoles, boolean enabled, MultiWikiEditorPresenter.EditHandler editHandler, ImmutableList<AuthorityModel> availableAuthorities) {
		// Adds the person role translations from host properties and the basic messages and
		// constants, so callers supply only the current selection, the choices and the handler.
		return new MultiWikiSectionVisibilitiesPresenter(editorFactory, sectionVisibilityRoles, enabled, editHandler, 
				HostPropertiesMediator.getHostPropertiesBean().getPersonRolesTranslation(), I18nMediator.BASIC_MESSAGES, 
				I18nMediator.BASIC_CONSTANTS, availableAuthorities);
	}

	@Override
	public MultiWikiFullscreenPresenter multiWikiFullscreenPresenter(FullscreenView.OnFullscreenClosedCallback callback, 
			MultiWikiClientModel multiWikiClientModel, EntityId parentId, EntityConstants entityContants, 
			final String editorToolbar) {
		// Combines the caller's model, parent id, constants and toolbar with the factory's
		// controller, editor factory, history manager and global event manager.
		return new MultiWikiFullscreenPresenter(callback, this, entityContants, _controller, _editorFactory, multiWikiClientModel,
				parentId, editorToolbar, false, _historyManager, _globalEventManager, I18nMediator.MULTI_WIKI);
	}

	@Override
	public FullscreenView multiWikiFullscreenView(FullscreenView.Presenter fullscreenPresenter) {
		// Uses the generic fullscreen view from the common package rather than a
		// MultiWiki-specific one.
		return new FullscreenViewImpl(fullscreenPresenter);
	}

	@Override
	public PopupHelper popupHelper() {
		// Same instance for every caller, as supplied to the constructor.
		return _popupHelper;
	}

	@Override
	public EventManager eventManager() {
		return _eventManager;
	}

	@Override
	public PersonSettingsControllerAsync personSettingsController() {
		return _personSettingsController;
	}

	@Override
	public @Nonnull ClientLogger clientLogger() {
		return _clientLogger;
	}

	@Override
	public @Nonnull OverlayNotificationListPresenter overlayNotificationListPresenter() {
		return _overlayNotificationsListPresenter;
	}

	@Override
	public @Nonnull MultiWikiMessages multiWikiMessages() {
		// Returns the static message bundle rather than a field, so it is the same one the
		// presenters receive directly.
		return I18nMediator.MULTI_WIKI;
	}

}
