/*
 * Maps each ComponentType to the handler that builds its widget, using two visitors: one for
 * components on entity pages and one for components on person profiles. The public methods look up
 * a handler, tag the placeholder with the component's CSS class and hand widget creation to the
 * handler. A type without a handler gets a "not implemented" label, or for configuration a
 * configurator without role config. A RuntimeException during creation is logged and replaced by
 * an empty label or the same fallback configurator, so it does not propagate to the caller.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.album.presentation.client.AlbumsComponentHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.AdminListComponent;
import de.braretix.onx.common.presentation.client.ui.components.CalendarSheetComponent;
import de.braretix.onx.common.presentation.client.ui.components.ChildEntitiesComponent;
import de.braretix.onx.common.presentation.client.ui.components.InfoWidgetComponent;
import de.braretix.onx.common.presentation.client.ui.components.LogoComponent;
import de.braretix.onx.common.presentation.client.ui.components.RandomEntityMembersComponent;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypeVisitor;
import de.braretix.onx.common.shared.model.component.CssClassComponentTypeVisitor;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.document.presentation.client.DocumentComponentHandler;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiComponentHandler;
import de.braretix.onx.person.presentation.client.ui.component.ProfileFriendsComponentHandler;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.raweditor.presentation.client.RawEditorComponentHandler;
import de.braretix.onx.survey.presentation.client.ui.SurveyTeaserComponentHandler;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorComponentHandler;
import de.braretix.onx.workstream.presentation.client.WorkStreamComponentHandler;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class ComponentClientFactory {

    /**
     * Passed to every handler and used to reach the sub-factories for the wiki editor, multi-wiki,
     * hierarchy, content buttons and top news.
     */
    private final ClientFactory _clientFactory;

    /**
     * Builds a ChildEntitiesComponent for the EntityType the map asks for.
     */
    private final ValueOfMap<EntityType, EntityComponentHandler> _childEntitiesHandler = new ValueOfMap<EntityType, EntityComponentHandler>() {

        @Override
        protected EntityComponentHandler create(final EntityType key) {
            // This field initializer runs before the constructor assigns _clientFactory, so the
            // field may only be read inside create, which is called from get after construction.
            return new ChildEntitiesComponent(_clientFactory, key);
        }
    };

    /**
     * Handlers for entity pages. Most types map to singleton constants, while the
     * sub-factory-backed types are fetched from _clientFactory on each visit. ProfileFriends and
     * TempDocument return empty and so render as not implemented on entity pages.
     */
    private final ComponentTypeVisitor<Optional<? extends EntityComponentHandler>> _entityComponentHandlers = new ComponentTypeVisitor<Optional<? extends EntityComponentHandler>>() {

        @Override
        public Optional<AlbumsComponentHandler> visitAlbum() {
            return Optional.of(AlbumsComponentHandler.INSTANCE);
        }

        @Override
        public Optional<DocumentComponentHandler> visitDocument() {
            return Optional.of(DocumentComponentHandler.INSTANCE);
        }

        @Override
        public Optional<EntityComponentHandler> visitChildEntities(final EntityType entityType) {
            // Child entity components are delegated to the per-type map above.
            return Optional.of(_childEntitiesHandler.get(entityType));
        }

        @Override
        public Optional<? extends EntityComponentHandler> visitWorkstream() {
            return Optional.of(WorkStreamComponentHandler.INSTANCE);
        }

        @Override
        public Optional<EntityComponentHandler> visitProfileFriends() {
            // Profile friends are only supported on profiles; on an entity page, empty leads to
            // the "not implemented" label.
            return Optional.empty();
        }

        @Override
        public Optional<LogoComponent> visitLogo() {
            return Optional.of(LogoComponent.INSTANCE);
        }

        @Override
        public Optional<CalendarSheetComponent> visitCalendarSheet() {
            return Optional.of(CalendarSheetComponent.INSTANCE);
        }

        @Override
        public Optional<RandomEntityMembersComponent> visitRandomMembers() {
            return Optional.of(RandomEntityMembersComponent.INSTANCE);
        }

        @Override
        public Optional<AdminListComponent> visitAdminList() {
            return Optional.of(AdminListComponent.INSTANCE);
        }

        @Override
        public Optional<WikiEditorComponentHandler> visitWikiEditor() {
            // The handler is asked for anew each time this type is visited, not stored in this
            // class.
            return Optional.of(_clientFactory.wikiEditorClientFactory().getComponentHandler());
        }

        @Override
        public Optional<InfoWidgetComponent> visitInfoWidget() {
            return Optional.of(InfoWidgetComponent.INSTANCE);
        }

        @Override
        public Optional<SurveyTeaserComponentHandler> visitSurvey() {
            return Optional.of(SurveyTeaserComponentHandler.INSTANCE);
        }

        // The four raw editor slots map to four distinct handler constants, RAW_EDITOR1 to
        // RAW_EDITOR4.
        @Override
        public Optional<RawEditorComponentHandler> visitRawEditor1() {
            return Optional.of(RawEditorComponentHandler.RAW_EDITOR1);
        }

        @Override
        public Optional<RawEditorComponentHandler> visitRawEditor2() {
            return Optional.of(RawEditorComponentHandler.RAW_EDITOR2);
        }

        @Override
        public Optional<RawEditorComponentHandler> visitRawEditor3() {
            return Optional.of(RawEditorComponentHandler.RAW_EDITOR3);
        }

        @Override
        public Optional<RawEditorComponentHandler> visitRawEditor4() {
            return Optional.of(RawEditorComponentHandler.RAW_EDITOR4);
        }

        @Override
        public Optional<MultiWikiComponentHandler> visitMultiWiki() {
            return Optional.of(_clientFactory.multiWikiFactory().componentHandler());
        }

        @Override
        public Optional<EntityComponentHandler> visitHierarchy() {
            return Optional.of(_clientFactory.hierarchyClientFactory().componentHandler());
        }

        @Override
        public Optional<? extends EntityComponentHandler> visitContentButtons() {
            return Optional.of(_clientFactory.contentButtonsClientFactory().componentHandler());
        }

        @Override
        public Optional<? extends EntityComponentHandler> visitTopNews() {
            return Optional.of(_clientFactory.topNewsClientFactory().componentHandler());
        }

        @Override
        public Optional<? extends EntityComponentHandler> visitTempDocument() {
            // Temp documents get no entity handler.
            return Optional.empty();
        }
    };

    /**
     * Handlers for profile pages. Only Album and ProfileFriends return a handler; every other type
     * returns empty.
     */
    private final ComponentTypeVisitor<Optional<? extends ProfileComponentHandler>> _profileComponentHandlers =
            new ComponentTypeVisitor<Optional<? extends ProfileComponentHandler>>() {

        @Override
        public Optional<AlbumsComponentHandler> visitAlbum() {
            // The same singleton serves both visitors, so AlbumsComponentHandler works as both an
            // entity and a profile handler.
            return Optional.of(AlbumsComponentHandler.INSTANCE);
        }

        @Override
        public Optional<ProfileComponentHandler> visitDocument() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitChildEntities(final EntityType entityType) {
            return Optional.empty();
        }

        @Override
        public Optional<? extends ProfileComponentHandler> visitWorkstream() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileFriendsComponentHandler> visitProfileFriends() {
            return Optional.of(ProfileFriendsComponentHandler.INSTANCE);
        }

        @Override
        public Optional<ProfileComponentHandler> visitLogo() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitCalendarSheet() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitRandomMembers() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitAdminList() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitWikiEditor() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitInfoWidget() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitSurvey() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitRawEditor1() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitRawEditor2() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitRawEditor3() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitRawEditor4() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitMultiWiki() {
            return Optional.empty();
        }

        @Override
        public Optional<ProfileComponentHandler> visitHierarchy() {
            return Optional.empty();
        }

        @Override
        public Optional<? extends ProfileComponentHandler> visitContentButtons() {
            return Optional.empty();
        }

        @Override
        public Optional<? extends ProfileComponentHandler> visitTopNews() {
            return Optional.empty();
        }

        @Override
        public Optional<? extends ProfileComponentHandler> visitTempDocument() {
            return Optional.empty();
        }
    };

    public ComponentClientFactory(@Nonnull final ClientFactory clientFactory) {
        this._clientFactory = clientFactory;
    }

    @CheckForNull
    private EntityComponentHandler getEntityComponentHandler(@Nonnull final ComponentType type) {
        // An empty Optional becomes null, which the callers treat as "not implemented".
        return type.accept(_entityComponentHandlers).orElse(null);
    }

    @CheckForNull
    private ProfileComponentHandler getProfileComponentHandler(@Nonnull final ComponentType type) {
        // Same lookup as above, but through the profile visitor.
        return type.accept(_profileComponentHandlers).orElse(null);
    }

    public void replacePlaceHolderWithProfileComponentWidget(@Nonnull final PlaceHolder placeHolder, @Nonnull final ComponentModel component,
            @Nonnull final PersonDetailsModel personViewModel) {
        try {
            final ProfileComponentHandler handler = getProfileComponentHandler(component.getType());
            // The CSS class is added before the handler check, so even the "not implemented" label
            // carries the component's class.
            addComponentCssClass(placeHolder, component);

            if (handler == null) {
                // The label text is built from the type's toString.
                placeHolder.replace(new Label(component.getType() + " is not implemented"));
            } else {
                handler.createProfileComponentPresenter(placeHolder, component, personViewModel, _clientFactory);
            }
        } catch (final RuntimeException e) {
            // The message contains the exception's toString, not its stack trace.
            LoggingUtil.error(ComponentClientFactory.class, "Can not create profile component widget for " + component.getType().name() + ": " + e);
            // An empty label replaces the placeholder so it is never left standing.
            placeHolder.replace(new Label(""));
        }
    }

    private void addComponentCssClass(@Nonnull final PlaceHolder placeHolder, @Nonnull final ComponentModel component) {
        placeHolder.addReplacementStyle("component", getComponentCssClass(component.getType()));
    }

    public void replacePlaceHolderWithEntityComponentWidget(@Nonnull final PlaceHolder placeHolder, @Nonnull final ComponentModel component,
            @Nonnull final EntityDetails entity) {
        try {
            // Styling comes first here as well, so the class is applied whatever the lookup
            // returns.
            addComponentCssClass(placeHolder, component);
            final EntityComponentHandler handler = getEntityComponentHandler(component.getType());
            if (handler == null) {
                placeHolder.replace(new Label(component.getType() + " is not implemented"));
            } else {
                handler.getEntityComponentWidget(_clientFactory, placeHolder, component, entity);
            }
        } catch (final RuntimeException e) {
            // This message names the entity's type, not the component's type.
            LoggingUtil.error(ComponentClientFactory.class, "Can not create widget for " + entity.getType().name() + ": " + e);
            placeHolder.replace(new Label(""));
        }
    }

    /**
     * Always returns a widget: the handler's own widget, or the fallback when there is no handler
     * or creation throws.
     */
    @Nonnull
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(@Nonnull final ComponentPositionConfig component,
            @Nonnull final EntityId entityId, @Nonnull final ComponentConfigurationEntityEditModel entity) {
        try {
            final EntityComponentHandler handler = getEntityComponentHandler(component.getType());
            // Without a handler, the fallback is built from the component type's name with role
            // configuration left out.
            return handler == null
                    ? ComponentConfiguratorWidget.withoutRoleConfig(component.getType().name(), component, entity, false)
                    : handler.getEntityComponentConfigWidget(component, entityId, entity);
        } catch (final RuntimeException e) {
            LoggingUtil.error(ComponentClientFactory.class, "Can not create widget for " + entity.getEntityType() + ": " + e);
            return ComponentConfiguratorWidget.withoutRoleConfig(component.getType().name(), component, entity, false);
        }
    }

    @Nonnull
    private static String getComponentCssClass(@Nonnull final ComponentType componentType) {
        // The CSS class comes from a shared visitor singleton, so this method needs no instance
        // state.
        return componentType.accept(CssClassComponentTypeVisitor.INSTANCE);
    }
}
