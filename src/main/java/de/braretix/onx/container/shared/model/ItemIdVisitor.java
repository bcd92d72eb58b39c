/*
 * Lets code act on an ItemId by its concrete class, without instanceof chains. The id's accept
 * method picks the matching visit overload. The default apply makes every visitor usable as a
 * Guava Function over item ids. Each id class that ItemId.create builds has an overload here.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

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

/**
 * Visitor over the kinds of {@link ItemId}, one overload per id class.
 *
 * @see ItemId#accept(ItemIdVisitor)
 * @see DefaultItemIdVisitor
 */
public interface ItemIdVisitor<T> extends Function<ItemId, T> {

    /**
     * Adding an overload forces every implementing class to handle the new id kind, so a new id
     * class shows up as a compile error wherever it is not handled yet.
     */
    T visit(EntityId entityId);

    T visit(AlbumId albumId);

    T visit(AlbumImageId albumImageId);

    T visit(WikiEditorId wikiEditorId);

    T visit(WikiVersionId wikiVersionId);

    T visit(WikiBackupId wikiBackupId);

    T visit(CommentId commentId);

    T visit(SurveyId surveyId);

    T visit(ProfileId profileId);

    T visit(StartpageId startpageId);

    T visit(FeedId feedId);

    T visit(WorkstreamMessageId workstreamMessageId);

    T visit(RawEditorId rawEditorId);

    T visit(MultiWikiId multiWikiId);

    T visit(MultiWikiVersionId multiWikiVersionId);

    T visit(MultiWikiVersionSectionId multiWikiVersionSectionId);

    T visit(EntityVersionId entityVersionId);

    T visit(LinkId linkId);

    T visit(ChatId chatId);

    T visit(PseudoEntityItemId pseudoEntityItemId);

    T visit(DriveDocumentId driveDocumentId);

    T visit(DriveTempId driveTempId);

    T visit(DriveShareId driveShareId);

    T visit(TenantId tenantId);

    T visit(WikiId wikiId);

    T visit(ChapterId chapterId);

    T visit(ArticleId articleId);

    T visit(NewsPostId newsPostId);

    T visit(NewsChannelId newsChannelId);

    /**
     * Visits the id with this visitor.
     */
    @Override
    default T apply(@Nullable final ItemId id) {
        // A null id maps to null instead of throwing, so the visitor can map collections that hold
        // nulls. For any other id, accept calls back the overload for that id's class.
        return id != null ? id.accept(this) : null;
    }
}
