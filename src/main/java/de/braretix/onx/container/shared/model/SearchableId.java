package de.braretix.onx.container.shared.model;

import com.google.common.base.Optional;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An id of an item that can be searched for. It can always be converted back to its {@link ItemId}.
 */
public interface SearchableId  {

    /**
     * Never null; a SearchableItemId returns itself.
     */
    @Nonnull
    ItemId toItemId();

    @Nonnull
    <T> T accept(@Nonnull Visitor<T> visitor);

    /**
     * The corresponding generic visitor
     *
     * @see SearchableId#accept(Visitor)
     */
    @ParametersAreNonnullByDefault
    interface Visitor<T> {
        @Nonnull
        T visit(PersonId id);

        @Nonnull
        T visit(EntityId id);

        @Nonnull
        T visit(WorkstreamMessageId id);

        @Nonnull
        T visit(ChatId id);

        @Nonnull
        T visit(DriveDocumentId id);

        @Nonnull
        T visit(WikiId wikiId);

        @Nonnull
        T visit(ChapterId chapterId);

        @Nonnull
        T visit(ArticleId articleId);

        @Nonnull
        T visit(NewsPostId newsPostId);

        @Nonnull
        T visit(NewsChannelId id);
    }


    /**
     * A generic visitor that passes the visited searchable ids to ´handleDefault´. News posts and news channels are not
     * covered and still have to be implemented.
     */
    interface DefaultSearchableIdVisitor<T> extends Visitor<T> {

        /**
         * Receives every id this visitor does not override, so it must accept any SearchableId.
         */
        @Nonnull
        T handleDefault(@Nonnull SearchableId id);

        /**
         * NewsPostId and NewsChannelId have no default here, so every implementation still has to
         * provide those two.
         */
        @Override
        default T visit(PersonId id) {
            return handleDefault(id);
        }

        @Override
        default T visit(EntityId id) {
            return handleDefault(id);
        }

        @Override
        default T visit(WorkstreamMessageId id) {
            return handleDefault(id);
        }

        @Override
        default T visit(ChatId id) {
            return handleDefault(id);
        }

        @Override
        default T visit(DriveDocumentId id) {
            return handleDefault(id);
        }

        @Override
        default T visit(WikiId wikiId) {
            return handleDefault(wikiId);
        }

        @Override
        default T visit(ChapterId chapterId) {
            return handleDefault(chapterId);
        }

        @Override
        default T visit(ArticleId articleId) {
            return handleDefault(articleId);
        }
    }


    /**
     * A generic visitor that can deal with any kind of ItemId. If it encounters a searchable id then it will visit that id,
     * otherwise it falls back to the default handling. A profile id is visited as its person id.
     */
    interface DefaultSearchableIdItemIdVisitor<T> extends DefaultItemIdVisitor<T> {

        @Nonnull
        T visitSearchableId(@Nonnull SearchableId id);

        @Override
        default T visit(EntityId id) {
            return visitSearchableId(id);
        }

        @Override
        default T visit(DriveDocumentId id) {
            return visitSearchableId(id);
        }

        @Override
        default T visit(ChatId id) {
            return visitSearchableId(id);
        }

        @Override
        default T visit(NewsPostId id) {
            return visitSearchableId(id);
        }

        @Override
        default T visit(NewsChannelId id) {
            return visitSearchableId(id);
        }

        /**
         * A profile id is not passed on itself but as its person id, so the handler sees a
         * PersonId for both kinds.
         */
        @Override
        default T visit(ProfileId profileId) {
            return visitSearchableId(profileId.asPersonId());
        }

        @Override
        default T visit(WikiId wikiId) {
            return visitSearchableId(wikiId);
        }

        @Override
        default T visit(ChapterId chapterId) {
            return visitSearchableId(chapterId);
        }

        @Override
        default T visit(ArticleId articleId) {
            return visitSearchableId(articleId);
        }

        @Override
        default T visit(WorkstreamMessageId workstreamMessageId) {
            return visitSearchableId(workstreamMessageId);
        }
    }


    /**
     * An ItemId that is always an instance of SearchableId. This way there is no need for any casting.
     */
    interface SearchableItemId extends ItemId, SearchableId {
        @Override
        default ItemId toItemId() {
            return this;
        }
    }


    /**
     * Maps searchable ids to a present Optional and every other ItemId to absent, through the
     * fallback of DefaultItemIdVisitor.
     */
    final ItemIdVisitor<Optional<SearchableId>> ITEM_ID_TO_SEARCHABLE_ID_VISITOR = new DefaultSearchableIdItemIdVisitor<Optional<SearchableId>>() {
        @Override
        public Optional<SearchableId> visitSearchableId(SearchableId searchableId) {
            return Optional.of(searchableId);
        }

        @Override
        public Optional<SearchableId> visitDefault(ItemId itemId) {
            return Optional.absent();
        }
    };

    /**
     * Returns null both when the string does not parse as an ItemId and when the parsed id is not
     * searchable, so callers cannot tell the two apart.
     */
    @CheckForNull
    static SearchableId parse(@Nullable String s) {
        ItemId result = ItemId.parse(s);
        if (result == null) {
            return null;
        }
        return fromItemId(result);
    }

    @CheckForNull
    static SearchableId fromItemId(@Nonnull ItemId result) {
        // Absent becomes null, so a non-searchable ItemId yields null rather than an exception.
        return result.accept(ITEM_ID_TO_SEARCHABLE_ID_VISITOR).orNull();
    }


}
