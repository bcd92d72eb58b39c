package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.StringItemId;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visitor over the item types, one visit overload per type. Adding an item type means adding an
 * overload here and a default in DefaultItemVisitor, otherwise every concrete visitor that does
 * not extend it stops compiling. The result is declared non-null, so an implementation must never
 * return null.
 */
@ParametersAreNonnullByDefault
public interface ItemVisitor<T> {

    /**
     * Visits an {@link AlbumItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link AlbumItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(AlbumItem item);

    /**
     * Visits an {@link AlbumImageItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link AlbumImageItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(AlbumImageItem item);

    /**
     * Visits an {@link CommentItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link CommentItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(CommentItem item);

    /**
     * Visits an {@link EntityItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link EntityItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(EntityItem item);

    /**
     * Visits an {@link ProfileItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link ProfileItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(ProfileItem item);

    /**
     * Visits an {@link StartpageItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link StartpageItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(StartpageItem item);

    /**
     * Visits an {@link FeedItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param item the {@link FeedItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(FeedItem item);

    /**
     * Visits an {@link RawEditorItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link RawEditorItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(RawEditorItem item);

    /**
     * Visits an {@link SurveyItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link SurveyItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(SurveyItem item);

    /**
     * Visits an {@link WikiBackupItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link WikiBackupItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(WikiBackupItem item);

    /**
     * Visits an {@link WikiEditorItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link WikiEditorItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(WikiEditorItem item);

    /**
     * Visits an {@link WikiVersionItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link WikiVersionItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(WikiVersionItem item);

    /**
     * Visits an {@link WorkstreamItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link WorkstreamItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(WorkstreamItem item);

    /**
     * Visits an {@link MultiWiki}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link MultiWiki} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(MultiWiki item);

    /**
     * Visits an {@link MultiWikiVersion}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link MultiWikiVersion} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(MultiWikiVersion item);

    /**
     * Visits an {@link MultiWikiVersionSection}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param item the {@link MultiWikiVersionSection} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(MultiWikiVersionSection item);

    /**
     * Visits an {@link EntityVersionItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param entityVersionItem the {@link EntityVersionItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(EntityVersionItem entityVersionItem);

    /**
     * Visits an {@link LinkItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultGlobalIdItem(Item)}
     * </p>
     *
     * @param linkItem the {@link LinkItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(LinkItem linkItem);

    /**
     * Visits an {@link ChatItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param dbItem the {@link ChatItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(ChatItem dbItem);

    /**
     * Visits an {@link NewsPostItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param dbItem the {@link NewsPostItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(NewsPostItem dbItem);

    /**
     * Visits an {@link NewsChannelItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param dbItem the {@link NewsChannelItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(NewsChannelItem dbItem);

    /**
     * Unlike the other overloads, this one has no Javadoc. Its default in DefaultItemVisitor
     * routes to visitDefaultStringIdItem, the same as DriveDocumentItem.
     */
    @Nonnull
    T visit(PseudoEntityItem pseudoEntityItem);

    /**
     * Visits an {@link DriveDocumentItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefaultStringIdItem(Item)}
     * </p>
     *
     * @param driveDocumentItem the {@link DriveDocumentItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(DriveDocumentItem driveDocumentItem);

    /**
     * Visits an {@link DriveShareItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param driveShareItem the {@link DriveShareItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(DriveShareItem driveShareItem);

    /**
     * Visits an {@link DriveTempItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param driveTempItem the {@link DriveTempItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(DriveTempItem driveTempItem);

    /**
     * Visits an {@link TenantItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     * @param tenantItem the {@link TenantItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(TenantItem tenantItem);

    /**
     * Visits an {@link WikiItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param wikiItem the {@link WikiItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(WikiItem wikiItem);

    /**
     * Visits an {@link ChapterItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param chapterItem the {@link ChapterItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(ChapterItem chapterItem);

    /**
     * Visits an {@link ArticleItem}.
     * <p>
     * The default implementation simply calls {@link DefaultItemVisitor#visitDefault(Item)}
     * </p>
     *
     * @param articleItem the {@link ArticleItem} to visit
     * @return the result of the visit
     */
    @Nonnull
    T visit(ArticleItem articleItem);


    /**
     * Base visitor that sends every item type to one of three hooks. Subclasses implement only
     * visitDefault and override the overloads they care about. The grouping is fixed per type:
     * most go through visitDefaultGlobalIdItem, PseudoEntityItem and DriveDocumentItem go through
     * visitDefaultStringIdItem, and the rest go straight to visitDefault.
     */
    abstract class DefaultItemVisitor<T>
            implements ItemVisitor<T> {

        /**
         * Fallback for every item that is not handled more specifically. It is the only abstract
         * member, so it must return a non-null result for any item type.
         */
        @Nonnull
        protected abstract T visitDefault(@Nonnull final Item<?> item);

        /**
         * Hook for items keyed by a StringItemId. Override it to treat those items alike while the
         * others still fall back to visitDefault.
         */
        @Nonnull
        protected T visitDefaultStringIdItem(@Nonnull final Item<? extends StringItemId> item) {
            return visitDefault(item);
        }

        /**
         * Hook for items keyed by a GlobalId. Overriding it changes most item types at once, since
         * the majority of the defaults below route here.
         */
        @Nonnull
        protected T visitDefaultGlobalIdItem(@Nonnull final Item<? extends GlobalId> item) {
            return visitDefault(item);
        }

        @Override
        public T visit(final AlbumItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final AlbumImageItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final CommentItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final EntityItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final ProfileItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final StartpageItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        /**
         * FeedItem skips the GlobalId hook and goes straight to visitDefault, so an override of
         * visitDefaultGlobalIdItem does not reach it.
         */
        @Override
        public T visit(final FeedItem item) {
            return visitDefault(item);
        }

        @Override
        public T visit(final RawEditorItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final SurveyItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final WikiBackupItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final WikiEditorItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final WikiVersionItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final WorkstreamItem item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final MultiWiki item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final MultiWikiVersion item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final MultiWikiVersionSection item) {
            return visitDefaultGlobalIdItem(item);
        }

        @Override
        public T visit(final EntityVersionItem entityVersionItem) {
            return visitDefaultGlobalIdItem(entityVersionItem);
        }

        @Override
        public T visit(final LinkItem linkItem) {
            return visitDefaultGlobalIdItem(linkItem);
        }

        /**
         * ChatItem, NewsPostItem, NewsChannelItem, the drive share and temp items, TenantItem and
         * the wiki, chapter and article items all bypass both id-specific hooks.
         */
        @Override
        public T visit(final ChatItem item) {
            return visitDefault(item);
        }

        @Override
        public T visit(final NewsPostItem item) {
            return visitDefault(item);
        }

        @Override
        public T visit(final NewsChannelItem item) {
            return visitDefault(item);
        }

        @Override
        public T visit(final PseudoEntityItem item) {
            return visitDefaultStringIdItem(item);
        }

        @Override
        public T visit(final DriveDocumentItem driveDocumentItem) {
            return visitDefaultStringIdItem(driveDocumentItem);
        }

        @Override
        public T visit(final DriveShareItem driveShareItem) {
            return visitDefault(driveShareItem);
        }

        @Override
        public T visit(final DriveTempItem driveTempItem) {
            return visitDefault(driveTempItem);
        }

        @Override
        public T visit(final TenantItem tenantItem) {
            return visitDefault(tenantItem);
        }

        @Override
        public T visit(final WikiItem wikiItem) {
            return visitDefault(wikiItem);
        }

        @Override
        public T visit(final ChapterItem chapterItem) {
            return visitDefault(chapterItem);
        }

        @Override
        public T visit(final ArticleItem articleItem) {
            return visitDefault(articleItem);
        }
    }
}
