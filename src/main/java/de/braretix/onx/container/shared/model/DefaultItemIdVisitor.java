/*
 * Adds a catch-all to the per-type item id visitor: each typed visit overload has a default body
 * that passes the id on to visitDefault. An implementation therefore needs only visitDefault plus
 * the overloads it wants to treat specially. Because these are interface default methods, a class
 * can take this behaviour while still extending some other class. An overload declared in
 * ItemIdVisitor without a default here would have to be written by every implementation.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;

/**
 * An {@link ItemIdVisitor} that sends every id to {@link #visitDefault(ItemId)}; implementations
 * override only the overloads they care about.
 */
public interface DefaultItemIdVisitor<T> extends ItemIdVisitor<T> {

    /**
     * Receives every id whose overload is not overridden.
     */
    T visitDefault(@Nonnull ItemId itemId);

    /**
     * Entity ids get no special treatment; overriding this overload is how an implementation tells
     * entities apart before the fallback sees them.
     */
    @Override
    default T visit(EntityId entityId) {
        return visitDefault(entityId);
    }

    /**
     * Each default passes the id on unchanged, now typed as ItemId, so visitDefault can still
     * check its runtime class when it must.
     */
    @Override
    default T visit(AlbumId albumId) {
        return visitDefault(albumId);
    }

    @Override
    default T visit(AlbumImageId albumImageId) {
        return visitDefault(albumImageId);
    }

    /**
     * The wiki editor, version and backup ids each have their own overload, so one of them can be
     * singled out while the other two still fall through.
     */
    @Override
    default T visit(WikiEditorId wikiEditorId) {
        return visitDefault(wikiEditorId);
    }

    @Override
    default T visit(WikiVersionId wikiVersionId) {
        return visitDefault(wikiVersionId);
    }

    @Override
    default T visit(WikiBackupId wikiBackupId) {
        return visitDefault(wikiBackupId);
    }

    @Override
    default T visit(CommentId commentId) {
        return visitDefault(commentId);
    }

    @Override
    default T visit(SurveyId surveyId) {
        return visitDefault(surveyId);
    }

    @Override
    default T visit(ProfileId profileId) {
        return visitDefault(profileId);
    }

    @Override
    default T visit(StartpageId startpageId) {
        return visitDefault(startpageId);
    }

    @Override
    default T visit(FeedId feedId) {
        return visitDefault(feedId);
    }

    @Override
    default T visit(WorkstreamMessageId workstreamMessageId) {
        return visitDefault(workstreamMessageId);
    }

    @Override
    default T visit(RawEditorId rawEditorId) {
        return visitDefault(rawEditorId);
    }

    /**
     * The same holds for the three multi wiki ids: overriding one of them leaves the other two
     * going to the fallback.
     */
    @Override
    default T visit(MultiWikiId multiWikiId) {
        return visitDefault(multiWikiId);
    }

    @Override
    default T visit(MultiWikiVersionId multiWikiVersionId) {
        return visitDefault(multiWikiVersionId);
    }

    @Override
    default T visit(MultiWikiVersionSectionId multiWikiVersionSectionId) {
        return visitDefault(multiWikiVersionSectionId);
    }

    /**
     * Entity version ids are separate from entity ids; overriding the entity overload does not
     * change what happens here.
     */
    @Override
    default T visit(EntityVersionId entityVersionId) {
        return visitDefault(entityVersionId);
    }

    @Override
    default T visit(LinkId linkId) {
        return visitDefault(linkId);
    }

    @Override
    default T visit(ChatId chatId) {
        return visitDefault(chatId);
    }

    /**
     * Pseudo entity item ids also reach the fallback on their own path; they are handled like
     * entities only if this overload is overridden too.
     */
    @Override
    default T visit(PseudoEntityItemId pseudoEntityItemId) {
        return visitDefault(pseudoEntityItemId);
    }

    /**
     * Documents, temporary files and shares in the drive are three distinct overloads, so for
     * example only documents can be handled while the rest fall through.
     */
    @Override
    default T visit(DriveDocumentId driveDocumentId) {
        return visitDefault(driveDocumentId);
    }

    @Override
    default T visit(DriveTempId driveTempId) {
        return visitDefault(driveTempId);
    }

    @Override
    default T visit(DriveShareId driveShareId) {
        return visitDefault(driveShareId);
    }

    /**
     * Tenant ids count as items for this visitor as well and reach visitDefault unless overridden.
     */
    @Override
    default T visit(TenantId tenantId) {
        return visitDefault(tenantId);
    }

    /**
     * Wiki, chapter and article ids are likewise independent of one another and of the wiki editor
     * ids.
     */
    @Override
    default T visit(WikiId wikiId) {
        return visitDefault(wikiId);
    }

    @Override
    default T visit(ChapterId chapterId) {
        return visitDefault(chapterId);
    }

    @Override
    default T visit(ArticleId articleId) {
        return visitDefault(articleId);
    }

    /**
     * Whatever visitDefault returns is passed back unchanged, so every id that is not overridden
     * gets the same result for the same input.
     */
    @Override
    default T visit(NewsPostId newsPostId) {
        return visitDefault(newsPostId);
    }

    @Override
    default T visit(NewsChannelId newsChannelId) {
        return visitDefault(newsChannelId);
    }
}
