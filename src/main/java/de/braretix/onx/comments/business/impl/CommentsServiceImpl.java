/*
 * Stores, reads, edits and deletes comments attached to parent items, checks permissions through
 * the caller's authorization context and posts an event after each create, edit or delete. Reads
 * go through CacheHelper with three kinds of keys: one comment record per comment id, plus a
 * comment id set and a comment count per parent. Each read supplies CommentsDAO as the bulk
 * loader. Writes call the DAO directly and then delete the affected comment and parent keys
 * through invalidateCaches. Listing chains parent to ids, ids to records, and records to
 * GenericComment via MapDBCommentFunction, which joins author and editor teasers with per-comment
 * permissions.
 */
package de.braretix.onx.comments.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.business.events.CommentUpdatedEvent;
import de.braretix.onx.comments.integration.persistence.CommentsDAO;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.container.business.events.CommentDeletedEvent;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ValueEmptyException;
import de.braretix.onx.container.shared.model.ValueTooLargeException;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.QuillParseUtils;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
@ParametersAreNonnullByDefault
public class CommentsServiceImpl implements CommentsService {

	/**
	 * Each constant's string is its cache name inside a CacheKey, giving three separate key
	 * spaces; invalidateCaches must cover all three whenever comments change.
	 */
	private enum CommentServiceCacheName implements CacheName {
		COMMENT_IDS_BY_PARENT_ID("MDL_COMMENT_IDS_BY_PARENT_ID_"), //
		COMMENT_BY_ID("MDL_DB_COMMENT_BY_ID_"), //
		COMMENT_COUNT_BY_PARENT_ID("MDL_COMMENT_COUNT_BY_PARENT_ID_");

		private final String _cacheName;

		private CommentServiceCacheName(final @Nonnull String cacheName) {
			_cacheName = cacheName;
		}

		@Override
		public String getCacheName() {
			return _cacheName;
		}
	}

	/**
	 * Checked for every displayed comment in one bulk call; the resulting actions travel with each
	 * GenericComment so callers can tell whether that comment may be edited or deleted.
	 */
	private static final ImmutableSet<? extends Action> BULK_CHECK_COMMENT_ACTIONS = ImmutableSet.of( //
			StaticAction.COMMENT_DELETE, //
			StaticAction.COMMENT_EDIT);

	/**
	 * CacheKey for a list of comment ids for a specific parent id.
	 */
	@Nonnull
	private static CacheKey cacheKeyCommentIdsByParentId(final ItemId parentId) {
		return new CacheKey(CommentServiceCacheName.COMMENT_IDS_BY_PARENT_ID, parentId);
	}

	@Nonnull
	private static CacheKey cacheKeyDBComment(final CommentId commentId) {
		// Also built by invalidateCaches, so reads and invalidation must derive the key the same
		// way or stale records would survive a write.
		return new CacheKey(CommentServiceCacheName.COMMENT_BY_ID, commentId);
	}

	@Nonnull
	private static CacheKey cacheKeyCommentCount(final ItemId parentId) {
		return new CacheKey(CommentServiceCacheName.COMMENT_COUNT_BY_PARENT_ID, parentId);
	}

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private CacheHelper _cacheHelper;

	@Autowired
	private CommentsDAO _commentsDAO;

	@Autowired
	private DeletionService _deletionService;

	@Autowired
	private JCEventBus _eventBus;

	@Autowired
	private Settings _settings;

	@Autowired
	private Clock _clock;

	/**
	 * Null and empty text both have length 0 and are rejected; whitespace-only text such as " "
	 * has length 1 and passes.
	 */
	private void checkLength(final @Nullable String value) throws ValueTooLargeException, ValueEmptyException {
		final int length = StringUtils.length(value);
		if (length <= 0) {
			throw new ValueEmptyException();
		}
	}

	/** {@inheritDoc} */
	@Override
	public DBComment getDBCommentById(final CommentId commentId) {
		// Goes through the bulk path so single lookups share the per-comment cache; yields null
		// when the id has no record.
		return getDBCommentByIds(ImmutableSet.of(commentId)).get(commentId);
	}

	@Override
	public Map<CommentId, DBComment> getDBCommentByIds(final Set<CommentId> commentIds) {
		// The callbacks give CacheHelper the key for each id and a bulk DAO loader, so one call
		// can serve many ids.
		return _cacheHelper.getByIdsMap(commentIds, new CacheHelper.GetByIdsInterface<CommentId, DBComment>() {
			@Override
			public CacheKey cacheKey(final CommentId id) {
				return cacheKeyDBComment(id);
			}

			@Override
			public Map<CommentId, DBComment> ibatisGetByIds(final Set<CommentId> ids) {
				return _commentsDAO.getDBCommentsByIds(ids);
			}
		});
	}

	@ParametersAreNonnullByDefault
	private final class MapDBCommentFunction extends NullPermeableFunction<DBComment, GenericComment> {

		final ImmutableSetMultimap<Optional<CommentId>, Action> _permissions;

		final ImmutableMap<PersonId, PersonTeaserModel> _authors;

		private MapDBCommentFunction(final AuthorizationCheckContextWithLocale authorizationContext, final Map<CommentId, DBComment> dbComments) {
			final Set<PersonId> authorIds = Sets.newHashSet();
			for (final DBComment comment : dbComments.values()) {
				if (comment != null) {
					// fromNullable(...).asSet() adds an id only when present, so a comment without
					// an editor adds nothing.
					authorIds.addAll(Optional.fromNullable(comment.getAuthorId()).asSet());
					authorIds.addAll(Optional.fromNullable(comment.getEditorId()).asSet());
				}
			}
			_authors = _profileTeaserService.getPersonTeasersByIds(authorIds, authorizationContext);
			// The permission multimap is keyed by Optional<CommentId>, which is why applySafe
			// wraps the id in Optional.of.
			_permissions = authorizationContext.mayByIds(dbComments.keySet(), BULK_CHECK_COMMENT_ACTIONS);
		}

		@Override
		protected GenericComment applySafe(final DBComment dbComment) {
			// A null editor id or an author without a teaser looks up nothing and passes null to
			// GenericComment.
			return new GenericComment(dbComment, //
					_authors.get(dbComment.getAuthorId()), //
					_authors.get(dbComment.getEditorId()), //
					_permissions.get(Optional.of(dbComment.getId())));
		}
	}

	/** {@inheritDoc} */
	@Override
	public CommentId addComment(final String text, //
			final String customInfo, //
			final ItemId parentId, //
			final String editorModel, //
			final AuthorizationCheckContextWithUserId authorizationContext) {
		// Checked on the parent because the comment has no id yet; running before checkLength
		// means unauthorized callers get the authorization failure rather than a validation error.
		authorizationContext.check(parentId, StaticAction.COMMENT_CREATE);
		checkLength(text);

		final DBComment comment = new DBComment(new Date());
		final PersonId authorId = authorizationContext.getUserId();
		comment.setAuthorId(authorId);
		comment.setParentId(parentId);
		comment.setText(text);
		comment.setEditorModel(editorModel);
		comment.setCustomInfo(customInfo);

		final CommentId newId = _commentsDAO.addComment(comment);
		// Clears the parent's id set and count as well as the new id, so the next listing and
		// count include the new comment.
		invalidateCaches(newId, parentId);

		// load the stored comment again directly from the DAO
		final DBComment reloadedComment = _commentsDAO.getDBCommentsByIds(ImmutableSet.of(newId)).get(newId);
		// With no previous delta, every mention in the new editor model counts as newly added.
		_eventBus.post(new CommentCreatedEvent(reloadedComment, getAddedMentionedPersons(null, editorModel)));
		return newId;
	}

	/**
	 * Returns persons mentioned now but not before: previous {A, B} and current {B, C} give {C};
	 * profile ids are turned into person ids.
	 */
	private ImmutableSet<PersonId> getAddedMentionedPersons(final @Nullable String previousQuillDelta,
			final String currentQuillDelta) {
		final ImmutableSet<ProfileId> previousMentionedPersons = QuillParseUtils.parseMentions(previousQuillDelta);
		final ImmutableSet<ProfileId> currentMentionedPersons = QuillParseUtils.parseMentions(currentQuillDelta);
		return Sets.difference(currentMentionedPersons, previousMentionedPersons).stream().map(ProfileId::asPersonId)
				.collect(ImmutableSet.toImmutableSet());
	}

	/** {@inheritDoc} */
	@Override
	public void deleteComment(final CommentId id, final AuthorizationCheckContextWithUserId authorizationContext) {
		// An unknown id returns quietly before any authorization check, so repeating a delete does
		// nothing.
		final DBComment comment = getDBCommentById(id);
		if (comment == null) {
			return;
		}
		authorizationContext.check(id, StaticAction.COMMENT_DELETE);
		// The DAO delete runs inside the deletion service's transaction callback, keyed by the
		// comment id and acting user.
		_deletionService.deleteInTransactionWithDeleteAction(id, authorizationContext.getUserId(), new TransactionCallbackWithDeleteAction<Object>() {
			@Override
			public Object doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {
				_commentsDAO.deleteComments(ImmutableSet.of(id));
				return this;
			}
		});
		// Uses the parent id of the record loaded before deletion, since the row is gone by now.
		invalidateCaches(id, comment.getParentId());
		_eventBus.post(new CommentDeletedEvent(comment));
	}

	/** {@inheritDoc} */
	@Override
	public Integer getCommentCount(final ItemId parentId) {
		final Integer cnt = getCommentsCounts(ImmutableSet.of(parentId)).get(parentId);
		// A parent with no count entry reports 0 instead of null.
		return cnt != null ? cnt : Integer.valueOf(0);
	}

	/** {@inheritDoc} */
	@Override
	public ImmutableMap<ItemId, Integer> getCommentsCounts(final Set<? extends ItemId> parentIds) {
		// Empty input returns at once without touching the cache or DAO.
		if (parentIds.isEmpty()) {
			return ImmutableMap.of();
		}

		final Map<ItemId, Integer> mapping = _cacheHelper.getByIdsMap(parentIds, new CacheHelper.GetByIdsInterface<ItemId, Integer>() {
			@Override
			public CacheKey cacheKey(final ItemId id) {
				return cacheKeyCommentCount(id);
			}

			@Override
			public Map<ItemId, Integer> ibatisGetByIds(final Set<ItemId> ids) {
				return _commentsDAO.getCommentCounts(ids);
			}
		});
		return ImmutableMap.copyOf(mapping);
	}

	/**
	 * ImmutableSetMultimap.get returns an empty set for an absent key, so this never returns null.
	 */
	@Nonnull
	private ImmutableSet<CommentId> getCommentIdsByParent(final GlobalId parent) {
		return getCommentIdsByParentIds(ImmutableSet.of(parent)).get(parent);
	}

	/**
	 * Uses a cache to get the ids of the comments belonging to the given parents.
	 *
	 * @param parentIds
	 *            the parent items to find the comments for
	 * @return a multimap from parent id to comment ids
	 */
	@Override
	public ImmutableSetMultimap<ItemId, CommentId> getCommentIdsByParentIds(final Set<? extends ItemId> parentIds) {
		if (parentIds.isEmpty()) {
			return ImmutableSetMultimap.of();
		}
		// The DAO multimap is turned into a map of collections for CacheHelper and rebuilt into a
		// set multimap below.
		final Map<ItemId, Collection<CommentId>> mapping = _cacheHelper.getByIdsMap(parentIds,
				new CacheHelper.GetByIdsInterface<ItemId, Collection<CommentId>>() {
					@Override
					public CacheKey cacheKey(final ItemId id) {
						return cacheKeyCommentIdsByParentId(id);
					}

					@Override
					public Map<ItemId, Collection<CommentId>> ibatisGetByIds(final Set<ItemId> ids) {
						return _commentsDAO.getCommentIdsByParentIds(ids).asMap();
					}
				});
		return Multimaps2.newImmutableSetMultimap(mapping);
	}

	/** {@inheritDoc} */
	@Override
	public ImmutableListMultimap<ItemId, DBComment> getDBCommentsByParents(final Set<? extends ItemId> parentIds) {
		// Collects every comment id of all parents first so the records can be fetched in one bulk
		// call.
		final ImmutableSetMultimap<ItemId, CommentId> byId = getCommentIdsByParentIds(parentIds);
		final Map<CommentId, DBComment> comments = getDBCommentByIds(ImmutableSet.copyOf(byId.values()));
		final ImmutableListMultimap.Builder<ItemId, DBComment> result = ImmutableListMultimap.builder();
		for (final Map.Entry<ItemId, CommentId> entry : byId.entries()) {
			final DBComment comment = comments.get(entry.getValue());
			// Ids whose record did not load are skipped; the others keep the order of the id set
			// for their parent.
			if (comment != null) {
				result.put(entry.getKey(), comment);
			}
		}
		return result.build();
	}

	/** {@inheritDoc} */
	@Override
	public ImmutableMap<ItemId, ListAndCount<GenericComment>> getCommentsByParentIds(final Set<? extends ItemId> parentIds, //
			final int maxCount, //
			final boolean newestFirst, //
			final AuthorizationCheckContextWithLocale authorizationContext) {
		// first get the ids of all comments
		final ImmutableSetMultimap<ItemId, CommentId> commentIds = getCommentIdsByParentIds(parentIds);
		// from these select the (maxCount) "interesting" ones at the end of each list
		final ImmutableSetMultimap.Builder<ItemId, CommentId> interestingBuilder = ImmutableSetMultimap.builder();
		for (final ItemId parentId : parentIds) {
			final ImmutableSet<CommentId> ids = commentIds.get(parentId);
			// Keeps the last maxCount ids: with 5 ids and maxCount 3, remain is 2, offset 2, and
			// subList(2, 5) keeps three; with maxCount 0 the slice is empty; when maxCount is at
			// least the size, offset is 0 and all are kept.
			final int remain = ids.size() - maxCount;
			final int offset = remain > 0 ? remain : 0;
			interestingBuilder.putAll(parentId, ids.asList().subList(offset, ids.size()));
		}
		final ImmutableSetMultimap<ItemId, CommentId> interesting = interestingBuilder.build();
		// get the interesting comment DBO's and convert to public representation
		final ImmutableSet<CommentId> interestingCommentIds = ImmutableSet.copyOf(interesting.values());
		final Map<CommentId, DBComment> interestingComments = getDBCommentByIds(interestingCommentIds);
		// forMap with a default of null turns an id without a loaded record into null, which the
		// notNull filter below drops instead of failing.
		final Function<CommentId, GenericComment> mapFunction = Functions.compose(//
				new MapDBCommentFunction(authorizationContext, interestingComments),
				Functions.forMap(interestingComments, null));

		final ImmutableMap.Builder<ItemId, ListAndCount<GenericComment>> resultBuilder = ImmutableMap.builder();
		// Iterates the requested parents, so each gets an entry even with no comments; being a
		// set, it cannot repeat a key, which ImmutableMap.Builder would reject.
		for (final ItemId parentId : parentIds) {
			final ImmutableList<CommentId> interestingIds = interesting.get(parentId).asList();
			final FluentIterable<GenericComment> comments = FluentIterable
					.from(newestFirst ? interestingIds.reverse() : interestingIds) //
					.transform(mapFunction).filter(Predicates.notNull());
			// The count is the parent's total number of comment ids, not the size of the trimmed
			// list: 5 comments with maxCount 3 give count 5 and three comments.
			resultBuilder.put(parentId, new ListAndCount<>(commentIds.get(parentId).size(), comments));
		}
		return resultBuilder.build();
	}

	/** {@inheritDoc} */
	@Override
	public ListAndCount<GenericComment> getCommentsByParentId(final ItemId parentId, //
			final int maxCount, //
			final boolean newestFirst, //
			final AuthorizationCheckContextWithLocale authorizationContext) {
		// Read permission is checked here on the parent; the bulk method itself performs no read
		// check.
		authorizationContext.check(parentId, StaticAction.COMMENTS_READ);
		// The map always holds the single requested parent, so checkNotNull only guards the type.
		return Preconditions.checkNotNull(getCommentsByParentIds(ImmutableSet.of(parentId), maxCount, newestFirst, authorizationContext).get(parentId));
	}

	/** {@inheritDoc} */
	@Override
	public void deleteDependentComments(final Set<CommentId> ids, final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
		// No authorization check here; the deletion context is relied on, and empty input skips
		// both the DAO and the callback.
		if (ids.isEmpty()) {
			return;
		}
		_commentsDAO.deleteComments(ids);
		// Cache invalidation is attached to the deletion context in a callback named afterCommit
		// rather than run at once, so it is tied to the surrounding deletion transaction.
		deletionContext.attach(new DeleteTransactionCallback() {
			@Override
			public void afterCommit() {
				invalidateCaches(ids, parentIds);
			}
		});
	}

	/**
	 * Collects per-parent id-set and count keys and per-comment record keys into one set, so one
	 * delete call clears them all.
	 */
	private void invalidateCaches(final Set<CommentId> ids, final Set<? extends ItemId> parentIds) {
		final ImmutableSet.Builder<CacheKey> cacheKeyBuilder = ImmutableSet.builder();
		for (final ItemId topicId : parentIds) {
			cacheKeyBuilder.add(cacheKeyCommentIdsByParentId(topicId));
			cacheKeyBuilder.add(cacheKeyCommentCount(topicId));
		}
		for (final CommentId commentId : ids) {
			cacheKeyBuilder.add(cacheKeyDBComment(commentId));
		}
		_cacheHelper.delete(cacheKeyBuilder.build());
	}

	private void invalidateCaches(final CommentId id, final ItemId parentItemId) {
		invalidateCaches(ImmutableSet.of(id), ImmutableSet.of(parentItemId));
	}

	/** {@inheritDoc} */
	@Override
	public void editComment(final CommentId id, //
			final String message, //
			final String quillDelta,
			final AuthorizationCheckContextWithUserId authCtx) {
		// The old record is read before the update so its editor model can be diffed against the
		// new delta for mentions.
		final DBComment comment = InvalidIdServiceException.check(getDBCommentById(id));
		authCtx.check(id, StaticAction.COMMENT_EDIT);
		checkLength(message);
		// Stores the new text and delta with the acting user as editor and the clock's current
		// time as edit time.
		_commentsDAO.setCommentText(id, message, quillDelta, authCtx.getUserId(), _clock.nowDate());
		invalidateCaches(comment.getId(), comment.getParentId());
		// Read straight from the DAO after invalidation, so the event carries the stored state
		// rather than a cached copy.
		final DBComment changedComment = _commentsDAO.getDBCommentsByIds(ImmutableSet.of(id)).get(id);
		_eventBus.post(
				new CommentUpdatedEvent(changedComment, getAddedMentionedPersons(comment.getEditorModel(), quillDelta)));
	}

	@Override
	public GenericComment getComment(final CommentId id, final AuthorizationCheckContextWithLocale authCtx) {
		final DBComment comment = InvalidIdServiceException.check(getDBCommentById(id));
		// Reading a single comment needs read permission on its parent, as for listings; edit and
		// delete rights only show up in the result's permissions.
		authCtx.check(comment.getParentId(), StaticAction.COMMENTS_READ);
		// Built for just this comment, so one teaser fetch and one permission check cover the
		// mapping.
		final MapDBCommentFunction mapFunction = new MapDBCommentFunction(authCtx, ImmutableMap.of(comment.getId(), comment));
		return InvalidIdServiceException.check(mapFunction.apply(comment));
	}
}
