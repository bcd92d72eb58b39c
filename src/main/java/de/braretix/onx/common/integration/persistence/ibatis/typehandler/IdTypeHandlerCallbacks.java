/*
 * Supplies one iBATIS type-handler callback per id value class, so mapped statements can bind and
 * read those ids in place of their raw column values. Every nested class is a final static
 * subclass of one of three generic base callbacks, chosen by the raw type behind the id: long,
 * UUID or string. Each constructor hands its base class two method references. The first is the id
 * type's constructor, which builds an id from a raw value; the second is its getId accessor, which
 * reads that raw value back. The outer class only groups the callbacks and holds no state.
 */
package de.braretix.onx.common.integration.persistence.ibatis.typehandler;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

/**
 * The iBATIS type handlers of the project's ids, registered by javaType in sql-map-config.xml:
 * number ids as BIGINT, uuid ids as UUID, string ids as VARCHAR.
 */
public final class IdTypeHandlerCallbacks {

    /**
     * Private and empty so the holder itself is never instantiated. The callbacks are static
     * nested classes, so they can be created without any IdTypeHandlerCallbacks instance. When one
     * is named as a class string, for example in the sql-map config, it takes the binary form
     * IdTypeHandlerCallbacks$DeleteActionIdCallback.
     */
    private IdTypeHandlerCallbacks() {
    }

    /** DeleteActionId as BIGINT. */
    public static final class DeleteActionIdCallback extends LongTypeHandlerCallback<DeleteActionId> {
        /**
         * iBATIS creates a type-handler callback reflectively through its public no-argument
         * constructor, so every callback here keeps one and fixes its conversion pair inside it
         * rather than taking parameters.
         */
        public DeleteActionIdCallback() {
            // The compiler checks both references against the generic base constructor's parameter
            // types. DeleteActionId::new has to accept the raw value type the base class works
            // with, and DeleteActionId::getId has to return it.
            super(DeleteActionId::new, DeleteActionId::getId);
        }
    }

    /** EntityStatusId as BIGINT. */
    public static final class EntityStatusIdCallback extends LongTypeHandlerCallback<EntityStatusId> {
        public EntityStatusIdCallback() {
            // The pair must be inverse. An EntityStatusId whose getId gives 42 is bound as 42, and
            // a row holding 42 comes back as new EntityStatusId(42), so a value written and read
            // back keeps the same raw id.
            super(EntityStatusId::new, EntityStatusId::getId);
        }
    }

    /** ItemVisibilityEventId as BIGINT. */
    public static final class ItemVisibilityEventIdCallback extends LongTypeHandlerCallback<ItemVisibilityEventId> {
        public ItemVisibilityEventIdCallback() {
            super(ItemVisibilityEventId::new, ItemVisibilityEventId::getId);
        }
    }

    /** MultiWikiSectionId as BIGINT. */
    public static final class MultiWikiSectionIdCallback extends LongTypeHandlerCallback<MultiWikiSectionId> {
        public MultiWikiSectionIdCallback() {
            super(MultiWikiSectionId::new, MultiWikiSectionId::getId);
        }
    }

    /** MultipleChoiceAnswerId as BIGINT. */
    public static final class MultipleChoiceAnswerIdCallback extends LongTypeHandlerCallback<MultipleChoiceAnswerId> {
        public MultipleChoiceAnswerIdCallback() {
            super(MultipleChoiceAnswerId::new, MultipleChoiceAnswerId::getId);
        }
    }

    /** NotificationId as BIGINT. */
    public static final class NotificationIdCallback extends LongTypeHandlerCallback<NotificationId> {
        public NotificationIdCallback() {
            super(NotificationId::new, NotificationId::getId);
        }
    }

    /** PersonId as BIGINT. */
    public static final class PersonIdCallback extends LongTypeHandlerCallback<PersonId> {
        public PersonIdCallback() {
            // A new id type needs a class like this one, built on the base class whose raw type
            // matches what the id's getId returns, plus a registration for the id's javaType in
            // the sql-map config.
            super(PersonId::new, PersonId::getId);
        }
    }

    /** SurveyQuestionId as BIGINT. */
    public static final class SurveyQuestionIdCallback extends LongTypeHandlerCallback<SurveyQuestionId> {
        public SurveyQuestionIdCallback() {
            super(SurveyQuestionId::new, SurveyQuestionId::getId);
        }
    }

    /** ThemeId as BIGINT. */
    public static final class ThemeIdCallback extends LongTypeHandlerCallback<ThemeId> {
        public ThemeIdCallback() {
            super(ThemeId::new, ThemeId::getId);
        }
    }

    /** AlbumId as BIGINT. */
    public static final class AlbumIdCallback extends LongTypeHandlerCallback<AlbumId> {
        public AlbumIdCallback() {
            super(AlbumId::new, AlbumId::getId);
        }
    }

    /** AlbumImageId as BIGINT. */
    public static final class AlbumImageIdCallback extends LongTypeHandlerCallback<AlbumImageId> {
        public AlbumImageIdCallback() {
            super(AlbumImageId::new, AlbumImageId::getId);
        }
    }

    /** CommentId as BIGINT. */
    public static final class CommentIdCallback extends LongTypeHandlerCallback<CommentId> {
        public CommentIdCallback() {
            super(CommentId::new, CommentId::getId);
        }
    }

    /** EntityId as BIGINT. */
    public static final class EntityIdCallback extends LongTypeHandlerCallback<EntityId> {
        public EntityIdCallback() {
            super(EntityId::new, EntityId::getId);
        }
    }

    /** EntityVersionId as BIGINT. */
    public static final class EntityVersionIdCallback extends LongTypeHandlerCallback<EntityVersionId> {
        public EntityVersionIdCallback() {
            // EntityId and EntityVersionId each get their own callback even though both are
            // long-backed, because each callback builds exactly one id class from the factory
            // passed here; one shared callback could not tell which class to create.
            super(EntityVersionId::new, EntityVersionId::getId);
        }
    }

    /** LinkId as BIGINT. */
    public static final class LinkIdCallback extends LongTypeHandlerCallback<LinkId> {
        public LinkIdCallback() {
            super(LinkId::new, LinkId::getId);
        }
    }

    /** MultiWikiId as BIGINT. */
    public static final class MultiWikiIdCallback extends LongTypeHandlerCallback<MultiWikiId> {
        public MultiWikiIdCallback() {
            super(MultiWikiId::new, MultiWikiId::getId);
        }
    }

    /** MultiWikiVersionId as BIGINT. */
    public static final class MultiWikiVersionIdCallback extends LongTypeHandlerCallback<MultiWikiVersionId> {
        public MultiWikiVersionIdCallback() {
            super(MultiWikiVersionId::new, MultiWikiVersionId::getId);
        }
    }

    /** MultiWikiVersionSectionId as BIGINT. */
    public static final class MultiWikiVersionSectionIdCallback extends LongTypeHandlerCallback<MultiWikiVersionSectionId> {
        public MultiWikiVersionSectionIdCallback() {
            super(MultiWikiVersionSectionId::new, MultiWikiVersionSectionId::getId);
        }
    }

    /** ProfileId as BIGINT. */
    public static final class ProfileIdCallback extends LongTypeHandlerCallback<ProfileId> {
        public ProfileIdCallback() {
            super(ProfileId::new, ProfileId::getId);
        }
    }

    /** RawEditorId as BIGINT. */
    public static final class RawEditorIdCallback extends LongTypeHandlerCallback<RawEditorId> {
        public RawEditorIdCallback() {
            super(RawEditorId::new, RawEditorId::getId);
        }
    }

    /** StartpageId as BIGINT. */
    public static final class StartpageIdCallback extends LongTypeHandlerCallback<StartpageId> {
        public StartpageIdCallback() {
            super(StartpageId::new, StartpageId::getId);
        }
    }

    /** SurveyId as BIGINT. */
    public static final class SurveyIdCallback extends LongTypeHandlerCallback<SurveyId> {
        public SurveyIdCallback() {
            super(SurveyId::new, SurveyId::getId);
        }
    }

    /** WikiBackupId as BIGINT. */
    public static final class WikiBackupIdCallback extends LongTypeHandlerCallback<WikiBackupId> {
        public WikiBackupIdCallback() {
            super(WikiBackupId::new, WikiBackupId::getId);
        }
    }

    /** WikiEditorId as BIGINT. */
    public static final class WikiEditorIdCallback extends LongTypeHandlerCallback<WikiEditorId> {
        public WikiEditorIdCallback() {
            // The order of the classes in this holder has no effect, since each callback is
            // reached through its own registration; a new one can go anywhere as long as it is
            // registered.
            super(WikiEditorId::new, WikiEditorId::getId);
        }
    }

    /** WikiVersionId as BIGINT. */
    public static final class WikiVersionIdCallback extends LongTypeHandlerCallback<WikiVersionId> {
        public WikiVersionIdCallback() {
            super(WikiVersionId::new, WikiVersionId::getId);
        }
    }

    /** WorkstreamMessageId as BIGINT. */
    public static final class WorkstreamMessageIdCallback extends LongTypeHandlerCallback<WorkstreamMessageId> {
        public WorkstreamMessageIdCallback() {
            super(WorkstreamMessageId::new, WorkstreamMessageId::getId);
        }
    }

    /** ProfileAttributeId as BIGINT. */
    public static final class ProfileAttributeIdCallback extends LongTypeHandlerCallback<ProfileAttributeId> {
        public ProfileAttributeIdCallback() {
            super(ProfileAttributeId::new, ProfileAttributeId::getId);
        }
    }

    /** TenantId as UUID. */
    public static final class TenantIdCallback extends UuidTypeHandlerCallback<TenantId> {
        public TenantIdCallback() {
            // UUID-backed ids use the same pairing, factory first and accessor second, matching
            // the base constructor's order. Here TenantId::getId must yield the UUID form that
            // UuidTypeHandlerCallback works with.
            super(TenantId::new, TenantId::getId);
        }
    }

    /** ChatId as UUID. */
    public static final class ChatIdCallback extends UuidTypeHandlerCallback<ChatId> {
        public ChatIdCallback() {
            super(ChatId::new, ChatId::getId);
        }
    }

    /** DriveShareId as UUID. */
    public static final class DriveShareIdCallback extends UuidTypeHandlerCallback<DriveShareId> {
        public DriveShareIdCallback() {
            super(DriveShareId::new, DriveShareId::getId);
        }
    }

    /** DriveTempId as UUID. */
    public static final class DriveTempIdCallback extends UuidTypeHandlerCallback<DriveTempId> {
        public DriveTempIdCallback() {
            super(DriveTempId::new, DriveTempId::getId);
        }
    }

    /** AdaAppId as UUID. */
    public static final class AdaAppIdCallback extends UuidTypeHandlerCallback<AdaAppId> {
        public AdaAppIdCallback() {
            // This subclass only supplies the two conversions and treats no id value specially, so
            // any handling of null columns or null ids sits in the base class rather than here.
            super(AdaAppId::new, AdaAppId::getId);
        }
    }

    /** DocumentAccessTokenId as its raw string id. */
    public static final class DocumentAccessTokenIdCallback extends StringTypeHandlerCallback<DocumentAccessTokenId> {
        public DocumentAccessTokenIdCallback() {
            // As far as this class goes, string-backed ids pass their text through unchanged in
            // both directions. DocumentAccessTokenId::getId supplies the bound value and
            // DocumentAccessTokenId::new rebuilds the id from the column text; no trimming or case
            // change is added here.
            super(DocumentAccessTokenId::new, DocumentAccessTokenId::getId);
        }
    }

    /** DriveChangeId as its raw string id. */
    public static final class DriveChangeIdCallback extends StringTypeHandlerCallback<DriveChangeId> {
        public DriveChangeIdCallback() {
            super(DriveChangeId::new, DriveChangeId::getId);
        }
    }

    /** DriveDocumentId as its raw string id. */
    public static final class DriveDocumentIdCallback extends StringTypeHandlerCallback<DriveDocumentId> {
        public DriveDocumentIdCallback() {
            super(DriveDocumentId::new, DriveDocumentId::getId);
        }
    }

    /** ArticleId as its raw string id. */
    public static final class ArticleIdCallback extends StringTypeHandlerCallback<ArticleId> {
        public ArticleIdCallback() {
            super(ArticleId::new, ArticleId::getId);
        }
    }

    /** ChapterId as its raw string id. */
    public static final class ChapterIdCallback extends StringTypeHandlerCallback<ChapterId> {
        public ChapterIdCallback() {
            super(ChapterId::new, ChapterId::getId);
        }
    }

    /** WikiId as its raw string id. */
    public static final class WikiIdCallback extends StringTypeHandlerCallback<WikiId> {
        public WikiIdCallback() {
            // WikiId is string-backed while MultiWikiId above is long-backed, so their raw values
            // differ in type despite the similar names. Moving either one to another base class
            // also changes what its getId and constructor must handle.
            super(WikiId::new, WikiId::getId);
        }
    }

    /** NewsChannelId as its raw string id. */
    public static final class NewsChannelIdCallback extends StringTypeHandlerCallback<NewsChannelId> {
        public NewsChannelIdCallback() {
            super(NewsChannelId::new, NewsChannelId::getId);
        }
    }

    /** NewsPostId as its raw string id. */
    public static final class NewsPostIdCallback extends StringTypeHandlerCallback<NewsPostId> {
        public NewsPostIdCallback() {
            super(NewsPostId::new, NewsPostId::getId);
        }
    }

    /** PseudoEntityItemId as its raw string id. */
    public static final class PseudoEntityItemIdCallback extends StringTypeHandlerCallback<PseudoEntityItemId> {
        public PseudoEntityItemIdCallback() {
            super(PseudoEntityItemId::new, PseudoEntityItemId::getId);
        }
    }

    /** DynamicAttributeId as its raw string id. */
    public static final class DynamicAttributeIdCallback extends StringTypeHandlerCallback<DynamicAttributeId> {
        public DynamicAttributeIdCallback() {
            // Last of the string-backed callbacks. Like every callback here it declares no fields
            // of its own, so anything it keeps between calls can only come from its base class.
            super(DynamicAttributeId::new, DynamicAttributeId::getId);
        }
    }
}
