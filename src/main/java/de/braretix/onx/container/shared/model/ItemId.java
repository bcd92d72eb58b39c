/*
 * Turns the string form of an item id back into a typed id and builds ids from a type plus a raw
 * id. parse checks the layout, looks up the ItemType by the text before the first separator, and
 * hands the rest to create. create picks the id class through an ItemTypeVisitor and turns every
 * parse error into an IdParseException. parseSafe wraps parse for callers that want null instead
 * of an exception.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.Id;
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

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The typed id of an item. Its string form is the {@link ItemType} name, a comma and the raw id,
 * e.g. "ENTITY,42" or "CHAT,&lt;uuid&gt;".
 */
public interface ItemId extends Id {

    /**
     * Separates the item type name from the raw id in the string form.
     */
    String SEPARATOR = ",";

    /**
     * The name of this type is the part of the string form before the separator, and parse uses it
     * to pick the id class again.
     */
    @Nonnull
    ItemType getType();

    <T> T accept(@Nonnull ItemIdVisitor<T> v);

    /**
     * @return the string form "TYPE,id" that {@link #parse(String)} reads back
     */
    @Nonnull
    String asString();

    /**
     * Parses the string form "TYPE,id". A null or empty string gives null; a string of any other
     * form throws an {@link IdParseException}.
     */
    @CheckForNull
    static ItemId parse(@Nullable final String s) {
        // Blank input, including strings of only spaces, is treated as no id and gives null rather
        // than an error.
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        final String value = s.trim();
        // indexOf finds the first separator, so for "WIKI,a,b" the raw id is "a,b" and any later
        // commas stay part of it.
        final int separator = value.indexOf(SEPARATOR);
        // Three layouts are rejected here: no separator ("42" gives -1), nothing before it (",42"
        // gives 0), and nothing after it ("ENTITY," has its separator at length - 1). Without the
        // last check, an empty raw id would go on to create and fail there with a less clear
        // message.
        if (separator <= 0 || separator == value.length() - 1) {
            throw new IdParseException("Failed to parse '" + s + "' to ItemId");
        }
        // Only the outer string was trimmed, so the type name is looked up exactly as it stands
        // before the separator.
        final ItemType type = ItemType.getItemTypeByName(value.substring(0, separator));
        // An unknown type name throws here and never reaches create.
        if (type == null) {
            throw new IdParseException("Unknown item type in '" + s + "'");
        }
        // For " ENTITY, 42 " the trimmed value is "ENTITY, 42" and the separator is at index 6.
        // The type is ENTITY and the raw id " 42" is passed on. create trims it to "42" and
        // returns an EntityId of 42.
        return create(type, value.substring(separator + SEPARATOR.length()));
    }

    /**
     * Like {@link #parse(String)}, but gives null instead of throwing for a malformed string.
     */
    @CheckForNull
    static ItemId parseSafe(@Nullable final String s) {
        // Only IdParseException is caught. parse and create wrap number and uuid errors into that
        // type, so a malformed number or uuid also gives null here.
        try {
            return parse(s);
        } catch (final IdParseException e) {
            return null;
        }
    }

    /**
     * Creates the id of the given type from its raw id (the part after the separator).
     *
     * @throws IdParseException if the raw id does not fit the type (not a number, not a uuid)
     */
    @Nonnull
    static ItemId create(@Nonnull final ItemType type, @Nonnull final String rawId) {
        // The raw id is trimmed here as well as in parse, so callers of create that pass padded
        // raw ids get the same result.
        final String id = rawId.trim();
        try {
            // Each item type chooses how its raw id is read. Long.parseLong is used for numeric
            // ids and UUID.fromString for uuid ids, while some types get the trimmed string as it
            // is. A new ItemType needs a branch here, and its id class needs an overload in
            // ItemIdVisitor.
            return type.accept(new ItemTypeVisitor<ItemId>() {
                @Override
                public ItemId visitEntity() {
                    return new EntityId(Long.parseLong(id));
                }

                @Override
                public ItemId visitNewsPost() {
                    return new NewsPostId(id);
                }

                @Override
                public ItemId visitNewsChannel() {
                    return new NewsChannelId(id);
                }

                @Override
                public ItemId visitPseudoEntity() {
                    return new PseudoEntityItemId(id);
                }

                @Override
                public ItemId visitAlbum() {
                    return new AlbumId(Long.parseLong(id));
                }

                @Override
                public ItemId visitAlbumImage() {
                    return new AlbumImageId(Long.parseLong(id));
                }

                @Override
                public ItemId visitWikiEditor() {
                    return new WikiEditorId(Long.parseLong(id));
                }

                @Override
                public ItemId visitWikiVersion() {
                    return new WikiVersionId(Long.parseLong(id));
                }

                @Override
                public ItemId visitWikiBackup() {
                    return new WikiBackupId(Long.parseLong(id));
                }

                @Override
                public ItemId visitComment() {
                    return new CommentId(Long.parseLong(id));
                }

                @Override
                public ItemId visitSurvey() {
                    return new SurveyId(Long.parseLong(id));
                }

                @Override
                public ItemId visitProfile() {
                    return new ProfileId(Long.parseLong(id));
                }

                @Override
                public ItemId visitStartpage() {
                    return new StartpageId(Long.parseLong(id));
                }

                @Override
                public ItemId visitWorkstreamMessage() {
                    return new WorkstreamMessageId(Long.parseLong(id));
                }

                @Override
                public ItemId visitRawEditor() {
                    return new RawEditorId(Long.parseLong(id));
                }

                @Override
                public ItemId visitMultiWiki() {
                    return new MultiWikiId(Long.parseLong(id));
                }

                @Override
                public ItemId visitMultiWikiVersion() {
                    return new MultiWikiVersionId(Long.parseLong(id));
                }

                @Override
                public ItemId visitMultiWikiSegment() {
                    return new MultiWikiVersionSectionId(Long.parseLong(id));
                }

                @Override
                public ItemId visitEntityVersion() {
                    return new EntityVersionId(Long.parseLong(id));
                }

                @Override
                public ItemId visitLink() {
                    return new LinkId(Long.parseLong(id));
                }

                // UUID.fromString throws IllegalArgumentException for text that is not a uuid, and
                // the catch below turns that into an IdParseException.
                @Override
                public ItemId visitChat() {
                    return new ChatId(UUID.fromString(id));
                }

                @Override
                public ItemId visitDriveDocument() {
                    return new DriveDocumentId(id);
                }

                @Override
                public ItemId visitDriveTempDocument() {
                    return new DriveTempId(UUID.fromString(id));
                }

                @Override
                public ItemId visitDriveShare() {
                    return new DriveShareId(UUID.fromString(id));
                }

                @Override
                public ItemId visitFeed() {
                    return new FeedId(new AppId(id));
                }

                @Override
                public ItemId visitTenant() {
                    return new TenantId(UUID.fromString(id));
                }

                @Override
                public ItemId visitWiki() {
                    return new WikiId(id);
                }

                @Override
                public ItemId visitChapter() {
                    return new ChapterId(id);
                }

                @Override
                public ItemId visitArticle() {
                    return new ArticleId(id);
                }
            });
        } catch (final IllegalArgumentException e) {
            // NumberFormatException and a malformed uuid both end here
            throw new IdParseException("Failed to parse '" + rawId + "' as id of type " + type.name(), e);
        }
    }
}
