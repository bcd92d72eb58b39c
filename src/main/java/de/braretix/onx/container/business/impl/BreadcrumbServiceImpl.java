/*
 * Builds breadcrumb view data for an item by loading it and each of its ancestors through the item
 * service. A visitor prepends one link per loaded item, so the children list runs from the
 * outermost loaded ancestor down to the requested item. When that chain ends at an entity, a
 * second visitor fills the parents list with entity paths found by the entity service: first
 * toward the current entity, then toward the current layout entity, then to the root. Each visit
 * except the workstream one checks the caller's read permission and puts a placeholder link in
 * place of an item the caller may not see. An InvalidIDException ends the upward walk or skips one
 * path entry instead of failing the request.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.BreadcrumbLinkService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.EntityLink;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.business.BreadcrumbService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.BreadCrumbLink;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "breadcrumbService" )
public class BreadcrumbServiceImpl implements BreadcrumbService
{

    @Autowired
    private ItemService _itemService;
    @Autowired
    private I18nService _i18nService;
    @Autowired
    private EntityService _entityService;
    @Autowired
    private Settings _settings;
    @Autowired
    private BreadcrumbLinkService _breadcrumbLinkService;

    /**
     * Both current ids may be null; each one only adds a leg to the parents list when it is set
     * and a path to it is found.
     */
    @Override
    public BreadCrumbViewData breadcrumb( final GlobalId id,
        @Nullable final EntityId currentEntityId,
        @Nullable final EntityId currentLayoutEntityId,
        final AuthorizationCheckContextWithLocale authorizationContext )
    {
        final BreadCrumbViewData result = new BreadCrumbViewData();
        final LinkedList<BreadCrumbLink> childs = new LinkedList<BreadCrumbLink>();
        final LocalizedMessages localizedMessages = _i18nService.getLocalizedMessages( authorizationContext.getLocale() );
        final BreadcrumbVisitor visitorChild = new BreadcrumbVisitor( childs,
            _settings.isDisplayEntityTypeInBreadCrumbs(),
            authorizationContext,
            localizedMessages );
        result.setChildren( childs );

        // lastExistingId starts at the requested id, so if even the first load fails it still
        // holds that id, and the entity branch below runs for it when it is an EntityId.
        ItemId lastExistingId = id;
        ItemId currentId = id;
        try
        {
            // Example: an album image inside an album whose parent is entity E. Visiting the image
            // gives [image], the album then prepends itself and a pictures link giving [pictures,
            // album, image], and E gives [E, pictures, album, image]. The loop stops when an item
            // has no parent id.
            while ( currentId != null )
            {
                final Item< ? > item = _itemService.getByIdNonNull( currentId );
                item.accept( visitorChild );
                lastExistingId = currentId;
                currentId = item.getParentId();
            }
        }
        catch ( final InvalidIDException e )
        {
            // the chain ends at the first item that cannot be loaded
        }

        // Only a chain whose top is an entity gets a parents list; if the top is any other kind of
        // item, parents is never set.
        if ( lastExistingId instanceof EntityId )
        {
            EntityId nextEntityIdToSearch = ( EntityId )lastExistingId;
            final LinkedList<BreadCrumbLink> parents = new LinkedList<BreadCrumbLink>();

            final BreadcrumbVisitor visitorParents = new BreadcrumbVisitor( parents,
                _settings.isDisplayEntityTypeInBreadCrumbs(),
                authorizationContext,
                localizedMessages );
            result.setParents( parents );

            // Searches from the top of the chain to the current entity. When a path exists, the
            // later searches start from the current entity; when the result is null, nothing is
            // added and the start point stays.
            if ( currentEntityId != null && !currentEntityId.equals( nextEntityIdToSearch ) )
            {
                final List<EntityId> path = _entityService.searchPathFromEntityToEntity( nextEntityIdToSearch, currentEntityId );
                if( path != null )
                {
                    nextEntityIdToSearch = currentEntityId;
                    addPathToBreadcrumb( visitorParents, path, true );
                }
            }

            // This is compared with currentEntityId, not with nextEntityIdToSearch, so when
            // currentEntityId is null the layout search starts from the top of the chain.
            if ( currentLayoutEntityId != null && !currentLayoutEntityId.equals( currentEntityId ) )
            {
                final List<EntityId> path = _entityService.searchPathFromEntityToEntity( nextEntityIdToSearch, currentLayoutEntityId );
                if( path != null )
                {
                    nextEntityIdToSearch = currentLayoutEntityId;
                    addPathToBreadcrumb( visitorParents, path, true );
                }
            }

            // The final leg always runs, from wherever the previous legs ended. Because the
            // visitor prepends, its entries come before those of the earlier legs in the parents
            // list.
            final List<EntityId> path = _entityService.searchShortesPathToRootEntity( nextEntityIdToSearch );
            addPathToBreadcrumb( visitorParents, path, true );
        }
        return result;
    }

    /**
     * Every caller passes skipFirst true, so the first entry of each path is dropped; each
     * remaining id is loaded and visited. Since the visitor prepends, the path's entries land in
     * the list in reverse order. A null path adds nothing.
     */
    private void addPathToBreadcrumb( @Nonnull final BreadcrumbVisitor visitor, @Nonnull final List<EntityId> path, final boolean skipFirst )
    {
        if ( path != null )
        {
            boolean first = true;
            for ( final EntityId id : path )
            {
                if ( first && skipFirst )
                {
                    first = false;
                    continue;
                }

                try
                {
                    final Item< ? > parentItem = _itemService.getByIdNonNull( id );
                    parentItem.accept( visitor );
                }
                catch ( final InvalidIDException e )
                {
                    // items that cannot be loaded are skipped
                }
            }
        }
    }

    /**
     * Appends nothing at the end: each visit prepends to the list passed in, so the item visited
     * last appears first. The returned value is ignored by the callers here.
     */
    private class BreadcrumbVisitor extends ItemVisitor.DefaultItemVisitor<Object>
    {
        private final LinkedList<BreadCrumbLink> _breadcrumb;
        private final LocalizedMessages _localelLocalizedMessages;
        private final boolean _showEntityType;
        private final AuthorizationCheckContextWithLocale _authorizationContext;

        public BreadcrumbVisitor( @Nonnull final LinkedList<BreadCrumbLink> breadcrumb, final boolean showEntityType,
            @Nonnull final AuthorizationCheckContextWithLocale authorizationContext, final LocalizedMessages localizedMessages )
        {
            _breadcrumb = breadcrumb;
            _authorizationContext = authorizationContext;
            _showEntityType = showEntityType;
            _localelLocalizedMessages = localizedMessages;
        }

        /**
         * Item types without their own visit method add nothing to the trail.
         */
        @Override
        protected Object visitDefault( final Item< ? > item )
        {
            return this;
        }

        @Override
        public Object visit( final AlbumItem item )
        {
            // Without album read permission only the placeholder is added, and the parent pictures
            // link below is skipped as well.
            if ( !_authorizationContext.may( item, StaticAction.ALBUM_READ ) )
            {
                return addNotVisibleItem();
            }
            _breadcrumb.addFirst( new BreadCrumbLink(
                _breadcrumbLinkService.link( item, _localelLocalizedMessages ) ) );
            final GlobalId parentId = item.getParentId();
            if ( parentId != null )
            {
                // The token depends on the kind of parent. An entity parent points to the entity
                // page with the albums tab, and any other parent points to the albums history
                // token with the parent's type name.
                final String token = parentId.accept( new DefaultItemIdVisitor<String>()
                {
                    @Override
                    public String visitDefault( final ItemId itemId )
                    {
                        return TokenUtilServer.createToken( HistoryToken.ALBUMS, "LS", parentId,
                            parentId.getType().name() );
                    }

                    @Override
                    public String visit( final EntityId GlobalId )
                    {
                        return TokenUtilServer.createToken( HistoryToken.ENTITY, "LS", GlobalId,
                            StaticEntityTab.ALBUMS.getName() );
                    }
                } );
                // Added after the album link, and because it is prepended it sits before the album
                // in the trail.
                _breadcrumb.addFirst( new BreadCrumbLink( new Link( _localelLocalizedMessages.albumConstants().pictures(), token ) ) );
            }

            return this;
        }

        @Override
        public Object visit( final AlbumImageItem item )
        {
            if ( !_authorizationContext.may( item, StaticAction.ALBUM_READ ) )
            {
                return addNotVisibleItem();
            }
            _breadcrumb.addFirst( new BreadCrumbLink(
                _breadcrumbLinkService.link( item, _localelLocalizedMessages ) ) );
            return this;
        }

        @Override
        public Object visit( final EntityItem item )
        {
            if ( !_authorizationContext.may( item, StaticEntityAction.ENTITY_READ_DETAILS ) )
            {
                return addNotVisibleItem();
            }
            final EntityType entityType = item.getEntity().getType();
            final EntityConstants entityConstants = _localelLocalizedMessages.entityConstants( entityType );

            // With the setting on, the localized entity type name and ": " are put before the link
            // text; otherwise no prefix is added.
            final String text = _showEntityType ? entityConstants.entity( entityType ) + ": " : "";

            final Link link = _breadcrumbLinkService.link( item );
            // The plain link's text and href are rewrapped as an EntityLink so that the entity id
            // travels with the breadcrumb entry.
            _breadcrumb.addFirst( new BreadCrumbLink( new EntityLink( text + link.getText(), link.getHref(), item.getId() ) ) );
            return this;
        }

        @Override
        public Object visit( final ProfileItem profileItem )
        {
            // Profiles are checked through a read role built from the profile id, not through an
            // action on the item.
            if ( !_authorizationContext.may( ProfileReadRole.of( profileItem.getId() ) ) )
            {
                return addNotVisibleItem();
            }
            _breadcrumb.addFirst( new BreadCrumbLink(
                _breadcrumbLinkService.link( profileItem ) ) );
            return this;
        }

        @Override
        public Object visit( final SurveyItem item )
        {
            if ( !_authorizationContext.may( item, StaticAction.SURVEY_READ ) )
            {
                return addNotVisibleItem();
            }
            _breadcrumb.addFirst( new BreadCrumbLink(
                _breadcrumbLinkService.link( item ) ) );
            return this;
        }

        @Override
        public Object visit( final WorkstreamItem message )
        {
            // No permission check is made in this visitor; the authorization context is handed to
            // the link service, which builds this link.
            _breadcrumb.addFirst( new BreadCrumbLink(
                _breadcrumbLinkService.link( message, _localelLocalizedMessages, _authorizationContext ) ) );
            return this;
        }

        @Nonnull
        private Object addNotVisibleItem()
        {
            // The placeholder shows the localized secret-item text with a null href, so it keeps
            // the item's place in the trail without giving a navigation target.
            _breadcrumb.addFirst( new BreadCrumbLink( new Link( _localelLocalizedMessages.basicConstants().secretItem(), null ) ) );
            return this;
        }

    }

}
