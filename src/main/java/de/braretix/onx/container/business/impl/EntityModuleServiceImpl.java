/*
 * Finds the module handler for a component type and delegates loading and creating of module data
 * to it. The anonymous visitor is the only place that links component types to handlers. Types
 * that map to an empty Optional have no module data: getModule returns null for them, and create
 * skips them.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ListMultimap;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.components.TeaserModuleHandler;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypeVisitor;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.contentbuttons.business.ContentButtonsModuleHandler;
import de.braretix.onx.hierarchy.business.HierarchyModuleHandler;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.raweditor.business.RawEditorModuleHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityModuleServiceImpl implements EntityModuleService {
    @Autowired
    private AlbumService _albumService;
    @Autowired
    private TeaserModuleHandler _teaserEntityModuleHandler;
    @Autowired
    private RawEditorModuleHandler _rawEditorEntityModuleHandler;
    @Autowired
    private SurveyService _surveyService;
    @Autowired
    private WorkstreamService _workstreamService;
    @Autowired
    private WikiEditorService _wikiEditorService;
    @Autowired
    private MultiWikiService _multiWikiService;
    @Autowired
    private HierarchyModuleHandler _hierarchyService;
    @Autowired
    private ContentButtonsModuleHandler _contentButtonsModuleHandler;

    /**
     * Maps each component type to the injected handler that serves it, or to empty where the type
     * has no handler. All four raw editor variants share one handler, and child entities use the
     * teaser handler whatever entity type is referenced.
     */
    private final ComponentTypeVisitor<Optional<? extends EntityModuleHandler>> _entityModuleHandlerVisitor = new ComponentTypeVisitor<Optional<? extends EntityModuleHandler>>() {
        @Override
        public Optional<AlbumService> visitAlbum() {
            return Optional.of(_albumService);
        }

        @Override
        public Optional<EntityModuleHandler> visitDocument() {
            return Optional.empty();
        }

        @Override
        public Optional<TeaserModuleHandler> visitChildEntities(final EntityType referencedEntityType) {
            return Optional.of(_teaserEntityModuleHandler);
        }

        @Override
        public Optional<? extends EntityModuleHandler> visitWorkstream() {
            return Optional.empty();
        }

        @Override
        public Optional<EntityModuleHandler> visitProfileFriends() {
            return Optional.empty();
        }

        @Override
        public Optional<EntityModuleHandler> visitLogo() {
            return Optional.empty();
        }

        @Override
        public Optional<EntityModuleHandler> visitCalendarSheet() {
            return Optional.empty();
        }

        @Override
        public Optional<EntityModuleHandler> visitRandomMembers() {
            return Optional.empty();
        }

        @Override
        public Optional<EntityModuleHandler> visitAdminList() {
            return Optional.empty();
        }

        @Override
        public Optional<WikiEditorService> visitWikiEditor() {
            return Optional.of(_wikiEditorService);
        }

        @Override
        public Optional<EntityModuleHandler> visitInfoWidget() {
            return Optional.empty();
        }

        @Override
        public Optional<SurveyService> visitSurvey() {
            return Optional.of(_surveyService);
        }

        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor1() {
            return Optional.of(_rawEditorEntityModuleHandler);
        }

        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor2() {
            return Optional.of(_rawEditorEntityModuleHandler);
        }

        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor3() {
            return Optional.of(_rawEditorEntityModuleHandler);
        }

        @Override
        public Optional<RawEditorModuleHandler> visitRawEditor4() {
            return Optional.of(_rawEditorEntityModuleHandler);
        }

        @Override
        public Optional<MultiWikiService> visitMultiWiki() {
            return Optional.of(_multiWikiService);
        }

        @Override
        public Optional<HierarchyModuleHandler> visitHierarchy() {
            return Optional.of(_hierarchyService);
        }

        @Override
        public Optional<ContentButtonsModuleHandler> visitContentButtons() {
            return Optional.of(_contentButtonsModuleHandler);
        }

        @Override
        public Optional<? extends EntityModuleHandler> visitTopNews() {
            return Optional.empty();
        }

        @Override
        public Optional<? extends EntityModuleHandler> visitTempDocument() {
            return Optional.empty();
        }
    };

    @Nonnull
    private Optional<? extends EntityModuleHandler> getHandler(@Nonnull final ComponentType t) {
        // The dispatch happens through the component type's accept method, so each type reaches
        // exactly one visit method above.
        return t.accept(_entityModuleHandlerVisitor);
    }

    @Override
    public ModuleData getModule(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) throws InvalidIDException {
        // The component type is passed on to the handler as well, which lets a shared handler,
        // such as the raw editor one, tell its variants apart.
        final Optional<? extends EntityModuleHandler> handler = getHandler(componentType);
        if (handler.isPresent()) {
            return handler.get().getModuleData(authorizationContext, entity, componentType);
        }
        // Component types without a handler return null instead of throwing.
        return null;

    }

    @Override
    public void create(final ListMultimap<ComponentType, DBEntity> entitiesForComponentTypeMap,
            final ServerEventCollector eventCollector) {
        // asMap groups the list multimap by component type, so each handler's create is called
        // once per type with all entities of that type, in list order.
        for (final Map.Entry<ComponentType, Collection<DBEntity>> entry : //
        entitiesForComponentTypeMap.asMap()
                .entrySet()) {
            final ComponentType type = entry.getKey();
            final Optional<? extends EntityModuleHandler> handler = getHandler(type);
            // Types without a handler are skipped silently, and their entities are not created by
            // any module.
            handler.ifPresent(h -> h.create(type, entry.getValue(), eventCollector));
        }
    }
}
