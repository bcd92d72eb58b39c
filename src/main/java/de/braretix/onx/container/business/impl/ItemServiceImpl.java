/*
 * Looks up items of any type by routing each id to the handler bean for its type, and walks parent
 * links up to the root item. A visitor picks the handler from the id's concrete class; getByIds
 * groups the requested ids by ItemType and makes one batched handler call per type, and single
 * lookups go through that same batch path. The parent methods load an item, follow getParentId
 * until it is null, and take the entity from the root only when the root is an EntityItem. Ids
 * that no handler returns are absent from the results; the NonNull variants pass the lookup result
 * through InvalidIDException.check.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;

import de.braretix.onx.album.business.AlbumImageItemHandler;
import de.braretix.onx.album.business.AlbumItemHandler;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.chat.business.ChatItemHandler;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.comments.business.CommentsItemHandler;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.business.EntityItemHandler;
import de.braretix.onx.container.business.EntityVersionItemHandler;
import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.NewsPostItemHandler;
import de.braretix.onx.container.business.PseudoEntityItemHandler;
import de.braretix.onx.container.business.TenantItemHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.DriveShareItemHandler;
import de.braretix.onx.drive.business.DriveTempItemHandler;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.link.business.LinkItemHandler;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.multiwiki.business.MultiWikiItemHandler;
import de.braretix.onx.multiwiki.business.MultiWikiSectionItemHandler;
import de.braretix.onx.multiwiki.business.MultiWikiVersionItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.person.business.ProfileItemHandler;
import de.braretix.onx.person.business.StartpageItemHandler;
import de.braretix.onx.raweditor.business.RawEditorItemHandler;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.survey.business.SurveyItemHandler;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.wiki.business.ArticleItemHandler;
import de.braretix.onx.wiki.business.ChapterItemHandler;
import de.braretix.onx.wiki.business.WikiItemHandler;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.wikieditor.business.WikiBackupItemHandler;
import de.braretix.onx.wikieditor.business.WikiEditorItemHandler;
import de.braretix.onx.wikieditor.business.WikiVersionHandler;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.workstream.business.FeedItemHandler;
import de.braretix.onx.workstream.business.WorkstreamMessageItemHandler;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "itemService"; all handlers below are field-injected, so lookups
 * work only after Spring has populated them.
 */
@Service("itemService")
public class ItemServiceImpl implements ItemService {
    @Autowired
    private AlbumItemHandler _albumItemHandler;

    @Autowired
    private CommentsItemHandler _commentsItemHandler;

    @Autowired
    private EntityItemHandler _entityItemHandler;

    @Autowired
    private AlbumImageItemHandler _albumImageItemHandler;

    @Autowired
    private NewsPostItemHandler _newsPostItemHandler;

    /**
     * Injected by its implementation class, so it binds to that bean type rather than to a handler
     * interface.
     */
    @Autowired
    private NewsChannelItemHandlerImpl _newsChannelItemHandler;

    @Autowired
    private ProfileItemHandler _profileItemHandler;

    @Autowired
    private RawEditorItemHandler _rawEditorItemHandler;

    @Autowired
    private StartpageItemHandler _startpageItemHandler;

    @Autowired
    private SurveyItemHandler _surveyItemHandler;

    @Autowired
    private WikiBackupItemHandler _wikiBackupItemHandler;

    @Autowired
    private WikiEditorItemHandler _wikiEditorItemHandler;

    @Autowired
    private WikiVersionHandler _wikiVersionHandler;

    @Autowired
    private WorkstreamMessageItemHandler _workstreamMessageItemHandler;

    @Autowired
    private MultiWikiItemHandler _multiWikiHandler;

    @Autowired
    private MultiWikiVersionItemHandler _multiWikiVersionHandler;

    @Autowired
    private MultiWikiSectionItemHandler _multiWikiSectionHandler;

    @Autowired
    private EntityVersionItemHandler _entityVersionItemHandler;

    @Autowired
    private LinkItemHandler _linkItemHandler;

    @Autowired
    private ChatItemHandler _chatItemHandler;

    @Autowired
    private PseudoEntityItemHandler _pseudoEntityItemHandler;

    @Autowired
    private DriveDocumentItemHandler _driveDocumentItemHandler;

    @Autowired
    private DriveShareItemHandler _driveShareItemHandler;

    @Autowired
    private FeedItemHandler _feedItemHandler;

    @Autowired
    private DriveTempItemHandler _tempItemHandler;

    @Autowired
    private TenantItemHandler _tenantItemHandler;

    @Autowired
    private WikiItemHandler _wikiItemHandler;

    @Autowired
    private ChapterItemHandler _chapterItemHandler;

    @Autowired
    private ArticleItemHandler _articleItemHandler;

    /**
     * Each visit overload returns the handler field for that id class, and the id's accept selects
     * the overload. The fields are read when visit runs, not when this object is built, so the
     * visitor sees the injected beans although it is created during construction, before
     * injection.
     */
    private final ItemIdVisitor<ItemHandler<?, ?>> _handlerVisitor = new ItemIdVisitor<ItemHandler<?, ?>>() {

        @Override
        public EntityItemHandler visit(final EntityId entityId) { return _entityItemHandler; }

        @Override
        public AlbumItemHandler visit(AlbumId album) { return _albumItemHandler; }

        @Override
        public AlbumImageItemHandler visit(AlbumImageId albumImage) { return _albumImageItemHandler; }

        @Override
        public WikiEditorItemHandler visit(WikiEditorId wikiEditor) { return _wikiEditorItemHandler; }

        @Override
        public WikiVersionHandler visit(WikiVersionId wikiVersion) { return _wikiVersionHandler; }

        @Override
        public WikiBackupItemHandler visit(WikiBackupId wikiBackup) { return _wikiBackupItemHandler; }

        @Override
        public CommentsItemHandler visit(CommentId comments) { return _commentsItemHandler; }

        @Override
        public SurveyItemHandler visit(SurveyId survey) { return _surveyItemHandler; }

        @Override
        public ProfileItemHandler visit(ProfileId profile) { return _profileItemHandler; }

        @Override
        public StartpageItemHandler visit(StartpageId startPage) { return _startpageItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(FeedId feed) { return _feedItemHandler; }

        @Override
        public WorkstreamMessageItemHandler visit(WorkstreamMessageId message) { return _workstreamMessageItemHandler; }

        @Override
        public RawEditorItemHandler visit(RawEditorId rawEditor) { return _rawEditorItemHandler; }

        @Override
        public MultiWikiItemHandler visit(MultiWikiId wiki) { return _multiWikiHandler; }

        @Override
        public MultiWikiVersionItemHandler visit(MultiWikiVersionId version) { return _multiWikiVersionHandler; }

        @Override
        public MultiWikiSectionItemHandler visit(MultiWikiVersionSectionId vSection) { return _multiWikiSectionHandler; }

        @Override
        public EntityVersionItemHandler visit(EntityVersionId newVersion) { return _entityVersionItemHandler; }

        @Override
        public LinkItemHandler visit(LinkId linkId) { return _linkItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(ChatId chatId) { return _chatItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(PseudoEntityItemId entityId) { return _pseudoEntityItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(DriveDocumentId driveDocumentId) { return _driveDocumentItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(DriveTempId driveTempId) { return _tempItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(DriveShareId driveShareId) { return _driveShareItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(TenantId tenantId) { return _tenantItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(WikiId wikiId) { return _wikiItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(ChapterId chapterId) { return _chapterItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(ArticleId articleId) { return _articleItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(NewsPostId newsPostId) { return _newsPostItemHandler; }

        @Override
        public ItemHandler<?, ?> visit(NewsChannelId newsPostId) { return _newsChannelItemHandler; }
    };

    /**
     * The cast is unchecked because of erasure: it holds only while each visit returns the handler
     * for its own id class, and a mismatch would surface later as a ClassCastException inside the
     * handler.
     */
    @SuppressWarnings("unchecked")
    @Nonnull
    private <T extends ItemId> ItemHandler<T, ? extends Item<T>> getHandler(@Nonnull T id) {
        final ItemHandler<T, ? extends Item<T>> result =
            (ItemHandler<T, ? extends Item<T>>)id.accept(_handlerVisitor);
        return result;
    }

    @Override
    @Nonnull
    public <I extends ItemId> Item<? extends I> getByIdNonNull(final I id)
        throws InvalidIDException {
        // Delegates to getById and hands the id together with the possibly null result to
        // InvalidIDException.check.
        return InvalidIDException.check(id, getById(id));
    }

    @Override
    @CheckForNull
    public <I extends ItemId> Item<? extends I> getById(final I id) {
        // Wraps the single id in a set and reads it back from the batch result, giving null when
        // the handler returned no entry; a null id fails at once because ImmutableSet rejects
        // nulls.
        return getByIds(ImmutableSet.<I>of(id))
            .get(id);
    }

    @Override
    public <I extends ItemId> ImmutableMap<I, Item<? extends I>> getByIds(Iterable<? extends I> ids) {
        // Nulls are dropped and duplicates collapse in the set multimap. E.g. ids [a1 album, a2
        // album, c1 comment, a1] form two groups, album {a1, a2} and comment {c1}, and so make two
        // handler calls.
        final ImmutableSetMultimap<ItemType, I> byType = Streams.stream(ids)
            .filter(Objects::nonNull)
            .collect(ImmutableSetMultimap.toImmutableSetMultimap(ItemId::getType, Function.identity()));
        final ImmutableMap.Builder<I, Item<? extends I>> result = ImmutableMap.builder();
        for (Map.Entry<ItemType, Collection<I>> e : byType.asMap()
            .entrySet()) {
            ImmutableSet<I> idsOfType = ImmutableSet.copyOf(e.getValue());
            if (!idsOfType.isEmpty()) {
                // All ids in a group share one ItemType, so the handler chosen from the first id
                // is taken to serve the whole group.
                final ItemHandler<I, ? extends Item<I>> handler = getHandler(Iterables.get(idsOfType, 0));
                // Only ids the handler actually returned land in the map; missing ids simply have
                // no key.
                result.putAll(handler.getByIds(idsOfType));
            }
        }
        return result.build();
    }

    @Override
    @CheckForNull
    public DBEntity getParentEntity(final Item<?> item)
        throws InvalidIDException {
        // Null when the topmost ancestor is not an EntityItem, e.g. when the chain ends at an item
        // of another type.
        final Item<?> root = getRootItem(item);
        if (root instanceof EntityItem) {
            return ((EntityItem)root).getEntity();
        } else {
            return null;
        }
    }

    @Override
    @CheckForNull
    public DBEntity getParentEntity(final ItemId itemId)
        throws InvalidIDException {
        // Loads the item first, then resolves its entity from the loaded item.
        return getParentEntity(getByIdNonNull(itemId));
    }

    @Override
    @Nonnull
    public Item<?> getRootItem(final ItemId itemId)
        throws InvalidIDException {
        return getRootItem(getByIdNonNull(itemId));
    }

    @Override
    @Nonnull
    public Item<?> getRootItem(final Item<?> item)
        throws InvalidIDException {
        // Each step loads the parent through getByIdNonNull, so a parent id that cannot be loaded
        // goes through the same check rather than ending the walk; the recursion depth equals the
        // number of ancestors.
        final ItemId parentId = item.getParentId();
        if (parentId != null) {
            return getRootItem(parentId);
        } else {
            return item;
        }
    }

    @Override
    @Nonnull
    public ImmutableList<Item<?>> getItemAndParents(final ItemId id)
        throws InvalidIDException {
        // Starts with an empty builder that the recursive overload fills from the item upward.
        return getItemAndParents(ImmutableList.<Item<?>>builder(), id);
    }

    @Nonnull
    private ImmutableList<Item<?>> getItemAndParents(@Nonnull ImmutableList.Builder<Item<?>> result,
        @Nonnull final ItemId id)
        throws InvalidIDException {
        // Items are appended before recursing, so the list runs from the requested item to the
        // root: an item with parent P whose parent is R yields [item, P, R].
        final Item<?> item = getByIdNonNull(id);
        result.add(item);
        final ItemId parentId = item.getParentId();
        if (parentId != null) {
            return getItemAndParents(result, parentId);
        } else {
            return result.build();
        }
    }

    @Override
    @CheckForNull
    public EntityId getParentEntityId(final Item<?> item)
        throws InvalidIDException {
        // Same walk as getParentEntity, but returns the root's id instead of loading its entity.
        final Item<?> root = getRootItem(item);
        if (root instanceof EntityItem) {
            return ((EntityItem)root).getId();
        } else {
            return null;
        }
    }

    @Override
    @CheckForNull
    public EntityId getParentEntityId(final ItemId itemId)
        throws InvalidIDException {
        // Loads the item first, then resolves the root's entity id from it.
        return getParentEntityId(getByIdNonNull(itemId));
    }
}
