/*
 * Declares the factory through which MultiWiki presenters obtain one another and their views, so
 * the whole feature is built from one place. Most presenter methods have a view counterpart that
 * takes the matching Presenter interface, letting a presenter create its own view. The editor,
 * headline and visibility presenters are created without a view method here. It also exposes
 * shared services (popups, events, overlay notifications, messages, person settings, logging), so
 * components can reach them without holding the client factory. Callers obtain an instance through
 * MultiWikiClientFactory.componentFactory.
 */
package de.braretix.onx.multiwiki.presentation.client;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.FullscreenView;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationListPresenter;
import de.braretix.onx.common.shared.model.AuthorityModel;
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
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiSectionView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiTOCView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiView;
import de.braretix.onx.multiwiki.presentation.client.ui.views.MultiWikiViewAsRoleView;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This factory contains methods to retrieve the presenters and views of the MultiWiki-Feature.
 */
@ParametersAreNonnullByDefault
public interface MultiWikiComponentFactory {

	/**
	 * Creates the top-level presenter for the wiki of relatedEntity; entityType selects the entity
	 * constants and the client entity configuration, which in turn decides whether browser search
	 * is enabled.
	 */
	@Nonnull
	MultiWikiPresenter multiWikiPresenter(final MultiWikiClientModel clientModel, final EntityId relatedEntity, final EntityType entityType);

	/**
	 * browserSearchEnabled comes from the presenter side, which gets it from the client entity
	 * configuration of the entity type.
	 */
	@Nonnull
	MultiWikiView multiWikiView(MultiWikiView.Presenter presenter, boolean browserSearchEnabled);

	/**
	 * The handler receives the role changes made through the returned presenter.
	 */
	@Nonnull
	MultiWikiViewAsRolePresenter viewAsRolePresenter(final MultiWikiViewAsRolePresenter.ViewAsRoleChangeHandler handler);

	@Nonnull
	MultiWikiViewAsRoleView viewAsRoleView(MultiWikiViewAsRoleView.Presenter presenter);

	/**
	 * forType picks the kind of table of contents; the two view methods below give the
	 * section-based and the headline-based variant, both as MultiWikiTOCView.
	 */
	@Nonnull
	MultiWikiTOCPresenter tocPresenter(final MultiWikiTOCPresenter.ScrollHandler scrollHandler, final MultiWikiTocType forType);

	/**
	 * Returns the section-based table of contents; it shares the MultiWikiTOCView type with the
	 * headline variant so one TOC presenter can drive either.
	 */
	@Nonnull
	MultiWikiTOCView tocSectionsView(MultiWikiTOCView.Presenter presenter);

	@Nonnull
	MultiWikiTOCView tocHeadlinesView(MultiWikiTOCView.Presenter presenter);

	/**
	 * mayEdit and collapsed set the section's starting state; availableRoles are the roles offered
	 * when limiting the section's visibility.
	 */
	@Nonnull
	MultiWikiSectionPresenter sectionPresenter(final MultiWikiSectionClientModel section, final MultiWikiId multiWikiId, final String editorToolbar,
			final MultiWikiEditorPresenter.EditHandler editHandler, final boolean mayEdit, final boolean collapsed, final ImmutableList<AuthorityModel> availableRoles);

	@Nonnull
	MultiWikiSectionView sectionView(final MultiWikiSectionView.Presenter sectionPresenter);

	/**
	 * Unlike sectionPresenter, the editor factory is passed in by the caller; draft marks the
	 * content as a draft.
	 */
	@Nonnull
	MultiWikiEditorPresenter editorPresenter(final EditorClientFactory editorFactory, final GlobalId multiWikiId, final String content,
			final String editorToolbar, final MultiWikiEditorPresenter.EditHandler editHandler, final boolean draft);

	/**
	 * enabled decides whether the headline can be edited; edits are reported to editHandler.
	 */
	@Nonnull
	MultiWikiSectionHeadlinePresenter sectionHeadlinePresenter(final EditorClientFactory editorFactory, final String initialHeadline, 
			final boolean enabled, final MultiWikiEditorPresenter.EditHandler editHandler);

	/**
	 * sectionVisibilityRoles is the current selection, availableAuthorities the roles that may be
	 * chosen.
	 */
	@Nonnull
	MultiWikiSectionVisibilitiesPresenter sectionVisibilityPresenter(final EditorClientFactory editorFactory,
			ImmutableList<String> sectionVisibilityRoles, final boolean enabled, final MultiWikiEditorPresenter.EditHandler editHandler, ImmutableList<AuthorityModel> availableAuthorities);

	/**
	 * callback is notified when the fullscreen view closes.
	 */
	@Nonnull
	MultiWikiFullscreenPresenter multiWikiFullscreenPresenter(FullscreenView.OnFullscreenClosedCallback callback, 
			MultiWikiClientModel multiWikiClientModel, EntityId parentId, EntityConstants entityConstants, final String editorToolbar);

	@Nonnull
	FullscreenView multiWikiFullscreenView(FullscreenView.Presenter fullscreenPresenter);

	/**
	 * Shared services; the implementation returns the instances it was constructed with, so each
	 * call yields the same object.
	 */
	@Nonnull
	PopupHelper popupHelper();

	@Nonnull
	EventManager eventManager();

	@Nonnull
	OverlayNotificationListPresenter overlayNotificationListPresenter();

	@Nonnull
	MultiWikiMessages multiWikiMessages();

	@Nonnull
	PersonSettingsControllerAsync personSettingsController();

	@Nonnull
	ClientLogger clientLogger();

}
