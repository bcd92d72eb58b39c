/*
 * Converts each workstream message type into a DBWorkstreamMessage row through the visitor
 * callback for that type. Every visit starts from generateBaseData, which copies the dates,
 * author, origin and type and sets the subject to the origin; some visits then point the subject
 * at a more specific item (an image or drive document) and add type-specific string attributes.
 * The class holds no state, so the single shared INSTANCE serves every conversion.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.MessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class DBWorkstreamMessageCreator implements MessageVisitor<de.braretix.onx.workstream.shared.model.DBWorkstreamMessage>
{
	/**
	 * The only instance; the constructor is private.
	 */
	public static final DBWorkstreamMessageCreator INSTANCE = new DBWorkstreamMessageCreator();

	private DBWorkstreamMessageCreator()
	{
		// singleton
	}

	/**
	 * Passes null through, so a message lacking the id yields a null attribute value instead of a
	 * NullPointerException.
	 */
	@CheckForNull
	private static String toAttributeValue(@Nullable GlobalId globalId)
	{
		return globalId == null ? null : globalId.asString();
	}

	@Nonnull
	private DBWorkstreamMessage generateBaseData(final @Nonnull WorkstreamMessage msg)
	{
		final DBWorkstreamMessage dbMsg = new DBWorkstreamMessage();
		dbMsg.setCreateDate(msg.getCreatedAt());
		dbMsg.setPublishDate(msg.getPublishedAt());
		// The published flag follows the publish date: a null date gives false, any date gives
		// true.
		dbMsg.setPublished(msg.getPublishedAt() != null);
		dbMsg.setModifyDate(msg.getModifiedAt());
		// getAuthorId() must not return null, or this line throws a NullPointerException.
		dbMsg.setAuthorId(msg.getAuthorId().asProfileId());
		dbMsg.setOriginItemId(msg.getOriginId());
		// The subject defaults to the origin; the image and drive document visits overwrite it.
		dbMsg.setSubjectItemId(msg.getOriginId());
		dbMsg.setType(msg.getType());
		return dbMsg;
	}

	@Override
	public DBWorkstreamMessage visitEntityCreated(EntityCreated m)
	{
		// Entity-created messages carry only the base data, no attributes.
		final DBWorkstreamMessage msg = generateBaseData(m);

		return msg;
	}

	@Override
	public DBWorkstreamMessage visitEntityNewMembership(EntityNewMembership m)
	{
		final DBWorkstreamMessage msg = generateBaseData(m);

		return msg;
	}

	@Override
	public DBWorkstreamMessage visitMicroblogPosting(MicroblogPosting m)
	{
		final DBWorkstreamMessage msg = generateBaseData(m);
		// nullToEmpty stores "" for a missing text or delta, so both attributes always hold a
		// string.
		msg.setAttribute("text", Strings.nullToEmpty(m.getText()));
		msg.setAttribute("quill_delta", Strings.nullToEmpty(m.getQuillDelta()));
		return msg;
	}

	@Override
	public DBWorkstreamMessage visitAlbumCreated(AlbumCreated m)
	{
		final DBWorkstreamMessage msg = generateBaseData(m);
		msg.setAttribute("album_id", toAttributeValue(m.getAlbumId()));
		return msg;
	}

	@Override
	public DBWorkstreamMessage visitAlbumImageCreated(AlbumImageCreated m)
	{
		final DBWorkstreamMessage msg = generateBaseData(m);
		msg.setSubjectItemId(m.getImageId());
		msg.setAttribute("album_id", toAttributeValue(m.getAlbumId()));
		msg.setAttribute("image_id", toAttributeValue(m.getImageId()));
		return msg;
	}

	@Override
	public DBWorkstreamMessage visitWikiVersionCreated(WikiVersionCreated m)
	{
		final DBWorkstreamMessage db = generateBaseData(m);
		// String concatenation gives the decimal form, e.g. version 3 becomes "3".
		db.setAttribute("version", "" + m.getVersion());
		return db;
	}

	@Override
	public DBWorkstreamMessage visitImageCommented(ImageCommented m)
	{
		final DBWorkstreamMessage db = generateBaseData(m);
		db.setSubjectItemId(m.getImageId());
		db.setAttribute("image_id", toAttributeValue(m.getImageId()));
		return db;
	}

	@Override
	public DBWorkstreamMessage visitEntityDescriptionUpdated(EntityDescriptionUpdated m)
	{
		final DBWorkstreamMessage db = generateBaseData(m);
		return db;
	}

	@Override
	public DBWorkstreamMessage visitEntityVersionPublished(EntityVersionPublished m)
	{
		final DBWorkstreamMessage db = generateBaseData(m);

		// These values are stored as returned, without the null-to-empty conversion used for
		// microblog text.
		db.setAttribute("CHANGE_MESSAGE_KEY", m.getChangeMessage());
		db.setAttribute("VERSION_KEY", m.getVersionString());
		db.setAttribute("VERSION_ID_KEY", toAttributeValue(m.getVersionId()));

		return db;
	}

	@Override
	public DBWorkstreamMessage visit(
			final EntityParentsChanged msg)
	{
		final DBWorkstreamMessage dbMsg = generateBaseData(msg);

		// Joins the numeric parent ids with commas and no spaces; e.g. parents with ids 12 and 40
		// give "12,40", and no parents give "".
		final String newParentIds = Joiner.on(",")
				.join(Iterables.transform(
						msg.getNewParents(),
						new Function<EntityId, String>() {
							@Override
							public String apply(EntityId input)
							{
								return Long.toString(input.getId());
							}
						}));
		dbMsg.setAttribute("new_parent_ids", newParentIds);

		return dbMsg;
	}

	@Override
	public DBWorkstreamMessage visitSurveyPublished(SurveyPublished m)
	{
		final DBWorkstreamMessage msg = generateBaseData(m);
		msg.setAttribute("survey_id", toAttributeValue(m.getSurveyId()));
		return msg;
	}

	@Override
	public DBWorkstreamMessage visitDriveDocumentNewVersion(DriveDocumentNewVersion m)
	{
		final DBWorkstreamMessage msg = generateBaseData(m);
		// The subject becomes the document while the origin keeps the message's origin id.
		msg.setSubjectItemId(m.getDocumentId());
		msg.setAttribute("document_name", m.getDocumentName());
		// e.g. version 2 is stored as "2".
		msg.setAttribute("document_version", Integer.toString(m.getVersion()));
		return msg;
	}

	@Override
	public DBWorkstreamMessage visitDriveDocumentComment(DriveDocumentComment m)
	{
		final DBWorkstreamMessage msg = generateBaseData(m);
		msg.setSubjectItemId(m.getDocumentId());
		// Comment messages store only the document name, with no version attribute.
		msg.setAttribute("document_name", m.getDocumentName());
		return msg;
	}
}
