/*
 * Stores and reads albums and album images through AlbumDAO; single albums are read through an
 * Ehcache-backed map cache keyed by album id, while images always go to the DAO. Read methods add
 * permissions from the given authorization context to the loaded objects, and albums also get
 * owner teasers, image counts and a newest-image cover. Writes stamp dates from the injected
 * Clock, evict the album's cache entry after album updates and deletes, and post AlbumCreatedEvent
 * or ImageCreatedEvent once the new row has its id. User deletes remove rows inside the deletion
 * service's transaction and remove image files from the storage server afterwards, while
 * deleteDependentImages returns that file removal as a callback.
 */
package de.braretix.onx.album.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.common.clock.Clock;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.business.events.AlbumCreatedEvent;
import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.integration.persistence.AlbumDAO;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

/**
 * Implementation of {@link AlbumService} over the {@link AlbumDAO}; stored albums are cached.
 */
@Service("albumService")
@ParametersAreNonnullByDefault
public class AlbumServiceImpl implements AlbumService {

    /**
     * Names of the caches of the album service.
     */
    public enum AlbumServiceCacheName implements EhCacheName {
        /**
         * The only cache of this service: it holds DBAlbum objects by id, filled by
         * AlbumCacheAccessor.
         */
        ALBUMS("album.albums");

        private final String _cacheName;

        private AlbumServiceCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Caches the stored albums by their ids.
     */
    private static final class AlbumCacheAccessor extends AbstractMapLoadingCacheAccessor<AlbumServiceCacheName, AlbumId, DBAlbum> {

        /**
         * The DAO used to load albums the cache does not hold; the service passes its own DAO
         * here.
         */
        private final AlbumDAO _albumDAO;

        AlbumCacheAccessor(final EhcacheClient cache, final AlbumDAO albumDAO) {
            super(cache, AlbumServiceCacheName.ALBUMS);
            _albumDAO = albumDAO;
        }

        /**
         * All requested ids are loaded in one DAO call; copying to an ImmutableSet matches the
         * DAO's parameter type.
         */
        @Override
        protected Map<? extends AlbumId, ? extends DBAlbum> getFromDatabaseMulti(final Set<? extends AlbumId> inputs) {
            return _albumDAO.getAlbumsByIds(ImmutableSet.<AlbumId> copyOf(inputs));
        }

        /**
         * Cache keys are the numeric album id in decimal, so an album with id 17 is stored under
         * "17".
         */
        @Override
        protected String keyToString(final AlbumId key) {
            return Long.toString(key.getId());
        }
    }

    /** The actions on albums and images that are reported to the clients. */
    private static final ImmutableSet<StaticAction> ALBUM_ACTIONS = ImmutableSet.of(StaticAction.ALBUM_READ,
            StaticAction.ALBUM_CREATE, StaticAction.ALBUM_UPDATE, StaticAction.ALBUM_DELETE,
            StaticAction.ALBUM_SHOW_ACTIONS, StaticAction.COMMENT_CREATE);

    /** The number of random images shown in the album module of an item. */
    private static final int RANDOM_IMAGE_COUNT = 5;

    private final AlbumDAO _albumDAO;

    /**
     * Built in the constructor over the same DAO, so cached reads and direct DAO calls see the
     * same store.
     */
    private final AlbumCacheAccessor _albumCacheAccessor;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private DeletionService _deletionService;

    @Autowired
    private StorageServerHelper _storageServerHelper;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private DocumentService _documentService;

    @Autowired
    private Clock _clock;

    /**
     * Only the DAO and the cache client come through the constructor; the other collaborators are
     * field-injected afterwards, so the constructor must not use them.
     */
    @Autowired
    public AlbumServiceImpl(final AlbumDAO albumDAO, final EhcacheClient ehcacheClient) {
        _albumDAO = albumDAO;
        _albumCacheAccessor = new AlbumCacheAccessor(ehcacheClient, albumDAO);
    }

    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
        // albums are created when the users add them, the module needs no data beforehand
    }

    /**
     * The module data of an item is its Albums summary, built by getAlbumsByParentId with the item
     * itself as parent.
     */
    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) {
        return getAlbumsByParentId(entity, authorizationContext);
    }

    @Override
    public DBAlbum getDBAlbumById(final AlbumId albumId) {
        // Reads through the cache accessor with a one-id set; callers here treat a null result as
        // no such album.
        return _albumCacheAccessor.getMap(ImmutableSet.of(albumId)).get(albumId);
    }

    @Override
    public Album getAlbumById(final AlbumId albumId, final AuthorizationCheckContextWithLocale authorizationContext) {
        final DBAlbum album = getDBAlbumById(albumId);
        if (album == null) {
            return null;
        }
        // fillAlbums keeps the list order, so element 0 is the one album passed in, now carrying
        // permissions, owner, count and cover image.
        return fillAlbums(ImmutableList.of(album), authorizationContext).get(0);
    }

    /**
     * Sets the permissions, the owner teasers, the image counts and the album images.
     */
    @Nonnull
    private ImmutableList<DBAlbum> fillAlbums(final List<DBAlbum> albums,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // Permissions, image counts and owner teasers are each fetched once for the whole list
        // before the loop assigns them per album.
        final ImmutableList<AlbumItem> items = FluentIterable.from(albums).transform(AlbumItem::new).toList();
        final ImmutableSetMultimap<Optional<AlbumId>, StaticAction> may = authorizationContext.may(items, ALBUM_ACTIONS);
        final ImmutableSet<AlbumId> albumIds = FluentIterable.from(albums).transform(Album::getId).toSet();
        final ImmutableMap<AlbumId, Integer> imageCounts = _albumDAO.getImageCounts(albumIds);
        // Null owner ids are filtered out, and when no album has an owner the teaser service is
        // not called at all.
        final ImmutableSet<PersonId> ownerIds = FluentIterable.from(albums).transform(DBAlbum::getOwnerId)
                .filter(id -> id != null).toSet();
        final ImmutableMap<PersonId, PersonTeaserModel> owners = ownerIds.isEmpty()
                ? ImmutableMap.<PersonId, PersonTeaserModel> of()
                : _profileTeaserService.getPersonTeasersByIds(ownerIds, authorizationContext);
        for (final DBAlbum album : albums) {
            // An album with no permission entries gets an empty action set.
            album.setMay(ImmutableSet.<Action> copyOf(may.get(Optional.of(album.getId()))));
            final Integer count = imageCounts.get(album.getId());
            // An album missing from the count map counts 0, and with a count of 0 no cover image
            // is looked up, so the cover stays null.
            album.setImageCount(count != null ? count.intValue() : 0);
            album.setOwner(album.getOwnerId() != null ? owners.get(album.getOwnerId()) : null);
            // The cover is the newest image, loaded with its own DAO call per album.
            album.setAlbumImage(album.getImageCount() > 0 ? _albumDAO.getNewestImage(album.getId()) : null);
        }
        return ImmutableList.copyOf(albums);
    }

    @Override
    public Albums getAlbumsByParentId(final Item<? extends GlobalId> parent, final AuthorizationCheckContext authorizationContext) {
        final GlobalId parentId = parent.getId();
        // Up to RANDOM_IMAGE_COUNT (5) random images under the parent are shown; permissions are
        // checked on the parent item, not on any album.
        final ImmutableList<AlbumImage> randomImages = ImmutableList.<AlbumImage> copyOf(
                _albumDAO.getRandomImagesByParentId(parentId, RANDOM_IMAGE_COUNT));
        return new Albums(parentId, randomImages, ImmutableSet.<Action> copyOf(authorizationContext.may(parent, ALBUM_ACTIONS)));
    }

    @Override
    public ListAndCount<Album> getAlbumListByParentId(final GlobalId parentId, final int offset, final int limit,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // Only albums with the DAO flag true are listed; the default album made by
        // getOrCreateDefaultAlbum is created with module false and read with the flag false.
        final ImmutableList<DBAlbum> albums = _albumDAO.getAlbumsByParentId(parentId, true);
        final ImmutableList<AlbumItem> items = FluentIterable.from(albums).transform(AlbumItem::new).toList();
        final ImmutableSetMultimap<Optional<AlbumId>, StaticAction> may = authorizationContext.may(items,
                ImmutableSet.of(StaticAction.ALBUM_READ));
        // Unreadable albums are dropped before paging, so the count and offset refer to readable
        // albums only.
        final ImmutableList<DBAlbum> readable = FluentIterable.from(albums)
                .filter(album -> may.containsEntry(Optional.of(album.getId()), StaticAction.ALBUM_READ))
                .toList();
        final ListAndCount<DBAlbum> page = new ListAndCount<DBAlbum>(readable, offset, limit);
        // fillAlbums runs on the page only, so teasers, counts and cover images are loaded just
        // for the albums returned.
        return new ListAndCount<Album>(page.getMaxCount(), fillAlbums(page, authorizationContext));
    }

    @Override
    public DBAlbum getNoModuleDBAlbumByParentId(final GlobalId parentId) throws InvalidIDException {
        // Same as getOrCreateDefaultAlbum, so this call may insert an album.
        return getOrCreateDefaultAlbum(parentId);
    }

    @Override
    public DBAlbum getOrCreateDefaultAlbum(final ItemId parentId) throws InvalidIDException {
        // Only GlobalId parents can own an album; any other ItemId is rejected with
        // InvalidIDException.
        if (!(parentId instanceof GlobalId)) {
            throw new InvalidIDException("An album cannot belong to " + parentId);
        }
        final GlobalId parent = (GlobalId) parentId;
        // The default album is the first album stored with the flag false; a new one is created
        // only when none exists.
        final DBAlbum existing = Iterables.getFirst(_albumDAO.getAlbumsByParentId(parent, false), null);
        if (existing != null) {
            return existing;
        }
        // the parent must exist
        _itemService.getByIdNonNull(parent);
        // New default albums have an empty title, are not modules and are inserted without a feed
        // message.
        final DBAlbum album = new DBAlbum();
        album.setParentId(parent);
        album.setTitle("");
        album.setModule(false);
        insertDBAlbum(album, false);
        return album;
    }

    @Override
    public AlbumId insertDBAlbum(final DBAlbum album, final boolean generateFeedMessage) {
        // One clock reading is used for both dates, so a new album has equal create and edit
        // dates.
        final Date now = _clock.nowDate();
        album.setCreateDate(now);
        album.setEditDate(now);
        final AlbumId id = _albumDAO.insertAlbum(album);
        // The id is set on the object before the event is posted, so listeners get an album with
        // its id.
        album.setId(id);
        _eventBus.post(new AlbumCreatedEvent(album, generateFeedMessage));
        return id;
    }

    @Override
    public void updateAlbumTitle(final DBAlbum album, final String title) {
        // Each of the three setters changes one field and then goes through updateAlbum, which
        // stamps the edit date, writes the row and evicts the cache entry.
        album.setTitle(title);
        updateAlbum(album);
    }

    @Override
    public void updateAlbumLocation(final DBAlbum album, final String location) {
        album.setLocation(location);
        updateAlbum(album);
    }

    @Override
    public void updateAlbumDescription(final DBAlbum album, final String description) {
        album.setDescription(description);
        updateAlbum(album);
    }

    private void updateAlbum(final DBAlbum album) {
        album.setEditDate(_clock.nowDate());
        _albumDAO.updateAlbum(album);
        // The cached copy is evicted after the write, so the next getDBAlbumById reloads the
        // updated row.
        _albumCacheAccessor.invalidateKeys(ImmutableSet.of(album.getId()));
    }

    @Override
    public void deleteDBAlbum(final AlbumId albumId, final AuthorizationCheckContextWithUserId authorizationContext) {
        final DBAlbum album = getDBAlbumById(albumId);
        // A missing album returns quietly, before any permission check.
        if (album == null) {
            return;
        }
        // The delete permission is checked on the album item before its images are read or
        // anything is deleted.
        authorizationContext.check(new AlbumItem(album), StaticAction.ALBUM_DELETE);
        // The images are read before the delete so their filenames are still known for deleteFiles
        // afterwards.
        final ImmutableList<DBAlbumImage> images = _albumDAO.getImagesByAlbumId(albumId);
        _deletionService.deleteInTransactionWithDeleteAction(albumId, authorizationContext.getUserId(),
                new TransactionCallbackWithDeleteAction<Object>() {
                    @Override
                    public Object doInTransactionWithDeleteAction(final TransactionStatus status,
                            final DeleteAction deleteAction) {
                        _albumDAO.deleteAlbum(albumId);
                        // The return value carries no data; returning the callback itself just
                        // gives a non-null result.
                        return this;
                    }
                });
        // Cache eviction and file removal run only after deleteInTransactionWithDeleteAction
        // returns; if it throws, neither happens.
        _albumCacheAccessor.invalidateKeys(ImmutableSet.of(albumId));
        deleteFiles(images);
    }

    @Override
    public AlbumImage getImageById(final AlbumImageId imageId, final AuthorizationCheckContextWithLocale authorizationContext) {
        final DBAlbumImage image = getDBImageById(imageId);
        if (image == null) {
            return null;
        }
        // Permissions come as a set of StaticAction and are collected into a set of Action for the
        // image.
        image.setMay(authorizationContext.may(AlbumImageItem.of(image), ALBUM_ACTIONS).stream()
                .collect(ImmutableSet.<Action> toImmutableSet()));
        // The author teaser is loaded only when the image has an owner; otherwise it stays null.
        image.setAuthor(image.getOwnerId() != null
                ? _profileTeaserService.getPersonTeaserById(image.getOwnerId(), authorizationContext)
                : null);
        image.setIconUrl(_documentService.getIconUrl(image.getFilename()));
        return image;
    }

    @Override
    public DBAlbumImage getDBImageById(final AlbumImageId imageId) {
        // Single-id form of the batch lookup; images are not cached, so every call reaches the
        // DAO.
        return getDBImagesByIds(ImmutableSet.of(imageId)).get(imageId);
    }

    @Override
    public ImmutableMap<AlbumImageId, DBAlbumImage> getDBImagesByIds(final Set<AlbumImageId> imageIds) {
        return _albumDAO.getImagesByIds(imageIds);
    }

    @Override
    public ImmutableList<DBAlbumImage> getImagesByAlbumId(final AlbumId albumId) {
        return _albumDAO.getImagesByAlbumId(albumId);
    }

    @Override
    public ListAndCount<AlbumImage> getImageListByAlbumId(final AlbumId albumId, final int offset, final int limit,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // The page is cut from all images of the album first, so the permissions below are checked
        // only for the images on that page.
        final ListAndCount<DBAlbumImage> page = new ListAndCount<DBAlbumImage>(_albumDAO.getImagesByAlbumId(albumId),
                offset, limit);
        final ImmutableList<AlbumImageItem> items = FluentIterable.from(page).transform(AlbumImageItem::of).toList();
        final ImmutableSetMultimap<Optional<AlbumImageId>, StaticAction> may = authorizationContext.may(items, ALBUM_ACTIONS);
        for (final DBAlbumImage image : page) {
            image.setMay(ImmutableSet.<Action> copyOf(may.get(Optional.of(image.getId()))));
        }
        return new ListAndCount<AlbumImage>(page.getMaxCount(), page);
    }

    @Override
    public int imageCountByParentId(final EntityId parentId) {
        return _albumDAO.getImageCountByParentId(parentId);
    }

    @Override
    public SaveImageResult uploadImage(final InputStream in, final String format, final PersonId uploaderId,
            @Nullable final AlbumId albumId, final String originalFilename) {
        // The stored name is random, so uploads never overwrite each other; it keeps the extension.
        final String filename = uploaderId.getId() + "-" + UUID.randomUUID() + _storageServerHelper.getExtension(originalFilename);
        // For uploader id 42 the stored name is 42, a hyphen, a random UUID and whatever
        // getExtension returns for the original filename.
        return _storageServerHelper.saveFileOnStorageServer(in, format, ImageType.MDL_ALBUM_IMAGE.getPath(), filename,
                StorageServerHelper.DEFAULT_IMAGE_SIZES, false);
    }

    @Override
    public AlbumImageId insertDBImage(final AlbumId albumId, final String title, final String filename,
            final PersonId ownerId, final boolean generateFeedMessage) {
        // Inserting into a missing album fails with IllegalArgumentException before anything is
        // written.
        final DBAlbum album = getDBAlbumById(albumId);
        if (album == null) {
            throw new IllegalArgumentException("There is no album " + albumId);
        }
        final DBAlbumImage image = new DBAlbumImage();
        image.setAlbumId(albumId);
        image.setParentOfAlbum(album.getParentId());
        image.setTitle(title);
        image.setFilename(filename);
        image.setOwnerId(ownerId);
        image.setCreateDate(_clock.nowDate());
        final AlbumImageId id = _albumDAO.insertImage(image);
        image.setId(id);
        // updateAlbum bumps the album's edit date and evicts its cache entry before the event is
        // posted.
        updateAlbum(album);
        // The event carries the album object just updated, so listeners see its new edit date.
        _eventBus.post(new ImageCreatedEvent(image, album, generateFeedMessage));
        return id;
    }

    @Override
    public void updateDBImage(final DBAlbumImage image) {
        // Images have no cache here, so unlike album updates nothing needs evicting.
        _albumDAO.updateImage(image);
    }

    @Override
    public void deleteDBImage(final AlbumImageId imageId, final AuthorizationCheckContextWithUserId authorizationContext) {
        final DBAlbumImage image = getDBImageById(imageId);
        if (image == null) {
            return;
        }
        // As with albums, ALBUM_DELETE is the permission checked on the image item, and a missing
        // image returns before the check.
        authorizationContext.check(AlbumImageItem.of(image), StaticAction.ALBUM_DELETE);
        _deletionService.deleteInTransactionWithDeleteAction(imageId, authorizationContext.getUserId(),
                new TransactionCallbackWithDeleteAction<Object>() {
                    @Override
                    public Object doInTransactionWithDeleteAction(final TransactionStatus status,
                            final DeleteAction deleteAction) {
                        _albumDAO.deleteImages(ImmutableSet.of(imageId));
                        return this;
                    }
                });
        // The file goes only after the transaction call returns, using the filename read before
        // the delete.
        deleteFiles(ImmutableList.of(image));
    }

    @Override
    public DeleteTransactionCallback deleteDependentImages(final ImmutableSet<AlbumImageId> imageIds) {
        // Rows are read before the delete so the callback still knows their filenames; ids with no
        // stored image contribute no file.
        final ImmutableList<DBAlbumImage> images = getDBImagesByIds(imageIds).values().asList();
        _albumDAO.deleteImages(imageIds);
        // the files are removed only once the rows are gone for good
        return () -> deleteFiles(images);
    }

    private void deleteFiles(final List<? extends AlbumImage> images) {
        // Each file is removed from the storage server under the album-image path by its filename,
        // one call per image.
        for (final AlbumImage image : images) {
            _storageServerHelper.deleteFileOnStorageServer(ImageType.MDL_ALBUM_IMAGE.getPath(), image.getFilename());
        }
    }
}
